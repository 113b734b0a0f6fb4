package pl.wm.coreguide.modules.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pl.wm.luxdom.JobsHarness;
import pl.wm.luxdom.LActivity;
import pl.wm.luxdom.LHomeFragment;
import pl.wm.luxdom.LWMPushSettingsFragment;
import pl.wm.luxdom.R;
import pl.wm.mobilneapi.Cache;
import pl.wm.mobilneapi.data.user.UserPreferences;

/**
 * A menu action behind the PIN: the first PIN is typed twice and must match; an accepted PIN
 * holds for 10 minutes.
 */
public class PinValidatorTest extends JobsHarness {

    @Test
    public void theTwoEntriesMustMatchAndTheAcceptedPinHoldsTenMinutes() {
        signIn(101, 1111);
        LActivity main = launch(LActivity.class);
        main.onMenuClicked(Cache.getDaoSession().getMenusDao().load(1225L));
        pin("1234", "4321");
        assertEquals(text(R.string.dialog_pin_error_dont_match), ShadowToast.getTextOfLatestToast());
        assertFalse(UserPreferences.getInstance().hasPin());
        assertTrue(shown(main) instanceof LHomeFragment);

        pin("1234", "1234");
        assertEquals("1234", UserPreferences.getInstance().getPin());
        assertTrue(shown(main) instanceof LWMPushSettingsFragment);

        pinEnteredAgo(Duration.ofMinutes(9));
        main.onMenuClicked(Cache.getDaoSession().getMenusDao().load(1201L));
        assertNull(dialog(null));
        assertTrue(shown(main) instanceof LHomeFragment);

        pinEnteredAgo(Duration.ofMinutes(10).plusSeconds(1));
        main.onMenuClicked(Cache.getDaoSession().getMenusDao().load(1225L));
        assertNotNull(dialog(null));
        assertTrue(shown(main) instanceof LHomeFragment);
    }
}
