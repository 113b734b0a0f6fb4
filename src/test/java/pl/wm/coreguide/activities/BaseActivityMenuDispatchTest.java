package pl.wm.coreguide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import pl.wm.database.menus;
import pl.wm.luxdom.AppHarness;
import pl.wm.luxdom.LActivity;
import pl.wm.mobilneapi.dao.MenuAction;

/**
 * BaseActivity runs a menu's action by its name, with the menu's parameters as String arguments.
 */
public class BaseActivityMenuDispatchTest extends AppHarness {

    /**
     * The main screen with two actions of its own, as an app adds actions by declaring them.
     */
    public static class Main extends LActivity {
        List<String> received;

        public void showPair(MenuAction menu, String first, String second) {
            received = Arrays.asList(first, second);
        }

        public void showAll(MenuAction menu, String... params) {
            received = Arrays.asList(params);
        }
    }

    private static menus menu(String action, String params) {
        menus menu = new menus();
        menu.setName(action);
        menu.setAction(action);
        menu.setParams(params);
        return menu;
    }

    @Test
    public void parametersAreSplitOnCommas() {
        signIn(101, 1111);
        Main main = launch(Main.class);
        main.onMenuClicked(menu("showPair", "4,,7"));
        enterPin("1234", "1234");
        assertEquals(Arrays.asList("4", "7"), main.received);

        // No (MenuAction, String x3) method: the parameters go to the String... one.
        main.onMenuClicked(menu("showAll", "1,2,3"));
        assertEquals(Arrays.asList("1", "2", "3"), main.received);
    }

    @Test
    public void anActionWithNoMatchingMethodIsRefused() {
        signIn(101, 1111);
        Main main = launch(Main.class);
        Fragment home = shown(main, null);
        // The location permission asked at start.
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.onMenuClicked(menu("showNothing", ""));
        enterPin("1234", "1234");
        // showPair wants two parameters; one does not fit it.
        main.onMenuClicked(menu("showPair", "4"));
        assertNull(main.received);
        assertSame(home, shown(main, null));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
