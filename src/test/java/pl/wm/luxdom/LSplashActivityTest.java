package pl.wm.luxdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pl.wm.mobilneapi.dao.MenuAction;

/**
 * J02: the launcher's splash passes to the login screen, or with a stored user to the main screen
 * with its drawer built from the content database.
 */
public class LSplashActivityTest extends AppHarness {

    private Activity afterSplash() {
        LSplashActivity splash = launch(LSplashActivity.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return next(splash);
    }

    @Test
    public void withNoUserTheSplashOpensTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LApplication);
        Activity login = afterSplash();
        assertEquals(LLaunchLoginActivity.class, login.getClass());
        assertTrue(login.findViewById(R.id.button_sign).isShown());
    }

    @Test
    public void withAStoredUserTheSplashOpensTheMainScreenWithItsDrawer() {
        signIn(101, 1111);
        Activity main = afterSplash();
        assertEquals(LActivity.class, main.getClass());
        assertTrue(drawerItems(MenuAction::getAction).contains("showLogout"));
    }
}
