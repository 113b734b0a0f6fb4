/*
 * Runs the launcher splash and reads which screen it starts once its delay has passed: the login
 * screen without a user, or the main screen with a drawer for a signed-in user. The third case
 * resets the splash's static shown flag and recreates the splash before its delay ends, then
 * checks that exactly one start was queued. afterSplash is shared by the first two cases and
 * relies on advancing the main looper's clock past the splash delay.
 */
package pl.wm.luxdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import pl.wm.coreguide.activities.SplashActivity;
import pl.wm.mobilneapi.dao.MenuAction;

/**
 * J02: the launcher's splash passes to the login screen, or with a stored user to the main screen
 * with its drawer built from the content database.
 */
public class LSplashActivityTest extends AppHarness {

    private Activity afterSplash() {
        LSplashActivity splash = launch(LSplashActivity.class);
        // Advances the main looper's clock by two seconds so the splash's delayed start runs; with
        // a shorter advance, next(splash) would find nothing started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return next(splash);
    }

    @Test
    public void withNoUserTheSplashOpensTheLoginScreen() {
        // Confirms the manifest's application class is in use, which every later screen depends
        // on.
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
        // The logout action appears only in a drawer built for a signed-in user.
        assertTrue(drawerItems(MenuAction::getAction).contains("showLogout"));
    }

    @Test
    public void aSplashRecreatedBeforeItsDelayOpensTheNextScreenOnce() throws Exception {
        // A fresh process, whose splash has not shown yet (the flag is static).
        Field wasShown = SplashActivity.class.getDeclaredField("wasShown");
        // The flag is static, so a null instance is passed; resetting it puts the test in a fresh
        // process.
        wasShown.setAccessible(true);
        wasShown.setBoolean(null, false);
        ActivityController<LSplashActivity> splash = Robolectric.buildActivity(LSplashActivity.class).setup();
        // Recreated right after setup, before the clock moves, so the delay has not run out for
        // either instance.
        splash.recreate();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Starts are read from the application so that a start from either splash instance is
        // seen.
        assertEquals(LLaunchLoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The first read took the one queued start; finding nothing now shows the recreated splash
        // did not start a second screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
