/*
 * Covers app start-up, logging in, token expiry and logging out against the test server. The first
 * case checks that the database sessions, network client, image loader, Firebase, analytics,
 * offline queue and device identifiers exist before any screen runs. The login cases fill the
 * flat-number and code fields through logIn and read the next started activity and the latest
 * toast. The token cases overwrite the stored token in shared preferences and wait for the main
 * screen to finish and hand over to the login screen. The last case logs out through the drawer
 * and its confirmation dialog.
 */
package pl.wm.luxdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import pl.wm.coreguide.SOApplication;
import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.luxdom.utils.OfflinePreferences;
import pl.wm.mobilneapi.Cache;
import pl.wm.mobilneapi.UserCache;
import pl.wm.mobilneapi.dao.MenuAction;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.fcm.MDeviceSettings;

/**
 * J01 the app's start, J03 logging in on the login screen, J04 an invalid token and J05 logging
 * out from the drawer.
 */
public class LoginJobsTest extends AppHarness {

    @Test
    public void theAppStartsWithItsServicesReady() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LApplication);
        assertFalse(UserPreferences.getInstance().hasUser());
        // Menu row 1201 comes from the content database, so this shows the database was opened at
        // start.
        assertEquals("showHome", Cache.getDaoSession().getMenusDao().load(1201L).getAction());
        assertTrue(UserCache.isInitialized());
        assertNotNull(UserCache.getDaoSession());
        assertNotNull(MConnection.get());
        assertTrue(ImageLoader.getInstance().isInited());
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertNotNull(((SOApplication) app).getAnalytics());
        assertNotNull(OfflinePreferences.getInstance());
        assertNotNull(MDeviceSettings.getInstance().getDeviceIdentifier());
        // Both device-settings singletons must report the same identifier.
        assertEquals(MDeviceSettings.getInstance().getDeviceIdentifier(), SODeviceSettings.getInstance().getDeviceIdentifier());
    }

    private static void logIn(Activity login, String id, String code) {
        ((EditText) login.findViewById(R.id.name)).setText(id);
        ((EditText) login.findViewById(R.id.password)).setText(code);
        // Clicking the sign button starts the login, whose result arrives asynchronously.
        login.findViewById(R.id.button_sign).performClick();
    }

    @Test
    public void aResidentLogsInWithFlatIdAndCodeAndLandsOnTheMainScreen() {
        Activity login = launch(LLaunchLoginActivity.class);
        logIn(login, "101", "1111");
        // Uses peek so the start is not consumed before the next line reads it with
        // getNextStartedActivity.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(LActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The toast joins the resource text, one space and the name of the user who logged in.
        assertEquals(text(R.string.login_logged_as) + " Jan Kowalski", ShadowToast.getTextOfLatestToast());
        assertEquals("owner", UserPreferences.getInstance().getRole());
        // The role and permission value 3 are stored from the login reply.
        assertEquals(3, UserPreferences.getInstance().getAuth().getPermission());
    }

    @Test
    public void leavingTheLoginScreenWhileSigningInIsQuiet() {
        // Built through a controller so that the test can later pause, stop and destroy this exact
        // instance.
        ActivityController<LLaunchLoginActivity> login = Robolectric.buildActivity(LLaunchLoginActivity.class).setup();
        logIn(login.get(), "101", "1111");
        // Back at once: the screen is gone before the server answers.
        login.get().onBackPressed();
        // The screen is destroyed before the server replies, so the reply arrives to a dead
        // activity.
        login.pause().stop().destroy();
        // The login still completes and stores the user even though the screen is gone.
        await(() -> UserPreferences.getInstance().hasUser());
        // Runs any callbacks still queued so that a late screen start would be caught below.
        idle();
        // Nothing is started from the destroyed screen.
        assertNull(shadowOf(login.get()).getNextStartedActivity());
    }

    @Test
    public void aWrongCodeAnEmptyFieldOrLettersEachShowTheirMessage() {
        Activity login = launch(LLaunchLoginActivity.class);
        logIn(login, "101", "");
        // An empty code is rejected at once, with no request, so the toast can be read without
        // waiting.
        assertEquals(text(R.string.login_input_data), ShadowToast.getTextOfLatestToast());
        logIn(login, "101", "11a");
        // A code with letters is rejected at once, with its own message.
        assertEquals(text(R.string.login_invalid_input_data), ShadowToast.getTextOfLatestToast());
        logIn(login, "101", "9999");
        // Only the third attempt reaches the server, so the test waits for the third toast before
        // reading it.
        await(() -> ShadowToast.shownToastCount() == 3);
        // This message is a literal, not a resource, unlike the first two.
        assertEquals("Nieprawidłowy numer lokalu lub kod dostępu.", ShadowToast.getTextOfLatestToast());
        assertFalse(UserPreferences.getInstance().hasUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anInvalidTokenLogsTheUserOutToTheLoginScreen() {
        signIn(101, 1111);
        // commit writes synchronously, so the bad token is in place before the main screen reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences(UserPreferences.FILENAME, 0).edit()
                .putString(UserPreferences.KEY_TOKEN, "expired").commit();
        Activity main = launch(LActivity.class);
        // The main screen finishes itself after the server refuses the token.
        await(main::isFinishing);
        assertFalse(UserPreferences.getInstance().hasUser());
        assertEquals(text(R.string.toast_invalid_token), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LLaunchLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aTokenLostWhileTheHomeScreenShowsLogsOutAtTheNextPoll() {
        signIn(201, 4444);
        Activity main = launch(LActivity.class);
        // Waiting for the refreshed role means the start-up requests are done, so the token below
        // is swapped only for the later poll.
        await(() -> "owner".equals(UserPreferences.getInstance().getRole()));
        RuntimeEnvironment.getApplication().getSharedPreferences(UserPreferences.FILENAME, 0).edit()
                .putString(UserPreferences.KEY_TOKEN, "forgotten").commit();
        // Advancing ten seconds reaches the next poll, which sends the replaced token.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        await(main::isFinishing);
        assertEquals(text(R.string.toast_invalid_token), ShadowToast.getTextOfLatestToast());
        assertEquals(LLaunchLoginActivity.class, next(main).getClass());
    }

    @Test
    public void theUserLogsOutFromTheDrawer() {
        signIn(101, 1111);
        Activity main = launch(LActivity.class);
        assertFalse(drawerItems(MenuAction::getAction).contains("showLogin"));
        drawerClick("showLogout");
        // The confirmation dialog is found by the user's name in its text.
        dialog("Jan Kowalski").getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the queued logout work before the screen's state is checked.
        idle();
        assertTrue(main.isFinishing());
        assertFalse(UserPreferences.getInstance().hasUser());
        assertEquals(text(R.string.login_logged_out), ShadowToast.getTextOfLatestToast());
        assertEquals(LLaunchLoginActivity.class, next(main).getClass());
    }
}
