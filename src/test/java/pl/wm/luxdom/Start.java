package pl.wm.luxdom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import pl.wm.coreguide.libraries.drawer.CustomPrimaryDrawerItem;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.database.menus;

/**
 * The app's start, with Robolectric as the host Android would be (README: not one of the tests).
 * The server stand-in runs on a free port of 127.0.0.1 and the app is pointed at it; LApplication
 * is created from the manifest and its launcher, LSplashActivity, is launched. After the splash it
 * prints the screen showing and its texts. Given -Dflat=... -Dcode=..., it signs in on the login
 * screen as a user would and prints the main screen: its drawer items and home tiles.
 */
public class Start extends AppHarness {

    @Test
    public void start() {
        LSplashActivity splash = launch(LSplashActivity.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        final Activity screen = next(splash);
        print(screen);

        String flat = System.getProperty("flat");
        if (flat == null || !(screen instanceof LLaunchLoginActivity)) return;
        ((EditText) screen.findViewById(R.id.name)).setText(flat);
        ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("code", ""));
        screen.findViewById(R.id.button_sign).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        if (shadowOf(screen).peekNextStartedActivity() == null) return;

        Activity main = next(screen);
        print(main);
        for (IDrawerItem item : DrawerManager.getInstance().getDrawer().getDrawerItems()) {
            if (item instanceof CustomPrimaryDrawerItem) {
                menus menu = ((CustomPrimaryDrawerItem) item).getMenu();
                System.out.println("drawer: " + menu.getName() + " (" + menu.getAction() + ")");
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName()
                + " \"" + ((AppCompatActivity) activity).getSupportActionBar().getTitle() + "\"");
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
