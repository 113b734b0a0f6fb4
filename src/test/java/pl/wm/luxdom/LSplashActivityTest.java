package pl.wm.luxdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.libraries.drawer.MenuDrawerItem;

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
        List<String> actions = new ArrayList<>();
        for (IDrawerItem item : DrawerManager.getInstance().getDrawer().getDrawerItems()) {
            if (item instanceof MenuDrawerItem) actions.add(((MenuDrawerItem) item).getMenu().getAction());
        }
        // The owner of flat 101 holds permission bits 1 and 2: reports, not tasks.
        assertTrue(actions.contains("showReportsList"));
        assertTrue(actions.contains("showLogout"));
        assertFalse(actions.contains("showTasksList"));
    }
}
