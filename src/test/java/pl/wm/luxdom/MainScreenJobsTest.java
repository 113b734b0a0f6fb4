/*
 * Exercises the signed-in main screen: the server-side role and permission refresh, the
 * permission-filtered drawer, the PIN gate in front of some menus, the push settings screen and
 * the home tiles for owners and for other roles. Users are signed in through the harness, and the
 * shown fragment, dialogs and toasts are read after each click. The PIN cases rely on the order
 * set, confirm, enter, and on an accepted PIN holding for 10 minutes, which pinEnteredAgo moves
 * back in time. Plain alerts are read from the latest dialog's message view.
 */
package pl.wm.luxdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.coreguide.modules.home.MenusPagerAdapter;
import pl.wm.coreguide.modules.user.UserAccountFragment;
import pl.wm.database.menus;
import pl.wm.luxdom.modules.tasking.list.ListTaskFragment;
import pl.wm.mobilneapi.dao.MenuAction;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;

/**
 * J04 role refresh, J06 drawer, J07 PIN gate, J08 push settings and J09 home tiles on the main
 * screen of a signed-in user.
 */
public class MainScreenJobsTest extends AppHarness {

    private static String label(View screen, int id) {
        // Throws if the id is missing or is not a TextView, so a changed layout fails at this
        // point.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The message of the newest plain alert showing.
     */
    private static String alert() {
        // Assumes the latest dialog is a plain alert with the platform message view; a dialog
        // without one fails here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theRoleAndPermissionsComeFromTheServerAtMainStartAndTheTilesFollow() {
        signIn(101, 1111);
        // Left from an earlier session.
        UserPreferences.getInstance().setRole("contractor");
        MAuth.Auth auth = UserPreferences.getInstance().getAuth();
        auth.permission = 0;
        UserPreferences.getInstance().setAuth(auth);
        LActivity main = launch(LActivity.class);
        // Waits for the role, then idles so the tiles are redrawn from it before they are read.
        await(() -> "owner".equals(UserPreferences.getInstance().getRole()));
        idle();
        assertEquals(3, UserPreferences.getInstance().getAuth().getPermission());
        // The news label on button3 is the owner's tile, so the tiles follow the refreshed role.
        assertEquals(text(R.string.news), label(main.getWindow().getDecorView(), R.id.button3));
    }

    @Test
    public void theDrawerShowsTheMenusTheUserMayUseAndAClickRunsTheAction() {
        // A contractor: permission bits 2 and 8, addNewReport and addNewTask hidden.
        signIn(9002, 3333);
        LActivity main = launch(LActivity.class);
        List<String> actions = drawerItems(MenuAction::getAction);
        assertTrue(actions.containsAll(Arrays.asList("showHome", "showReportsList", "showTasksList", "showLogout")));
        assertFalse(actions.contains("addNewReport"));
        assertFalse(actions.contains("addNewTask"));
        drawerClick("showTasksList");
        // Set and confirmed the same, the new PIN opens the gated list.
        enterPin("1234", "1234");
        assertTrue(shown(main, null) instanceof ListTaskFragment);
    }

    @Test
    public void theMenusKeepThoseWhosePermissionBitIsGrantedAndNoneInHideAction() {
        // Bits 1 and 4 of 1, 2, 4 and 8 (addNewReport, showReportsList, addNewTask, showTasksList).
        MAuth.Auth auth = new MAuth.Auth();
        // Worked example: 5 is 1 + 4, so addNewReport and addNewTask stay, while showReportsList
        // (2) and showTasksList (8) go.
        auth.permission = 5;
        // hide_action removes showPolls whatever the permission bits say.
        auth.hide_action = Arrays.asList("showPolls");
        UserPreferences.getInstance().setAuth(auth);
        List<String> actions = new ArrayList<>();
        for (menus menu : UserPreferences.getInstance().getAuthMenus(CustomMObjects.getAllMenus(RuntimeEnvironment.getApplication(), 1))) {
            actions.add(menu.getAction());
        }
        // showResolutions is kept, having none of the four bits and not being hidden.
        assertTrue(actions.containsAll(Arrays.asList("addNewReport", "addNewTask", "showResolutions")));
        assertFalse(actions.contains("showReportsList"));
        assertFalse(actions.contains("showTasksList"));
        assertFalse(actions.contains("showPolls"));
    }

    @Test
    public void aPinIsSetTwiceThenEnteredAndAWrongOrCancelledOneRunsNothing() {
        signIn(101, 1111);
        LActivity main = launch(LActivity.class);
        drawerClick("showPushSettings");
        // With no PIN set, the dialog is cancelled at once, so the screen stays on home with the
        // cancelled toast.
        dialog(null).getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertEquals(text(R.string.dialog_pin_error_cancelled), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main, null) instanceof LHomeFragment);

        drawerClick("showPushSettings");
        // The two entries differ, so no PIN is stored and the settings screen stays closed.
        enterPin("2580", "0852");
        assertEquals(text(R.string.dialog_pin_error_dont_match), ShadowToast.getTextOfLatestToast());
        assertFalse(UserPreferences.getInstance().hasPin());
        enterPin("2580", "2580");
        assertTrue(shown(main, null) instanceof LWMPushSettingsFragment);

        // An accepted PIN holds for 10 minutes.
        pinEnteredAgo(Duration.ofMinutes(9));
        drawerClick("showHome");
        assertNull(dialog(null));
        assertTrue(shown(main, null) instanceof LHomeFragment);

        // One second past the hold, the PIN is asked for again.
        pinEnteredAgo(Duration.ofMinutes(10).plusSeconds(1));
        drawerClick("showPushSettings");
        // A PIN already exists, so only one entry is asked for.
        enterPin("1111", null);
        assertEquals(text(R.string.dialog_pin_error_incorrect), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main, null) instanceof LHomeFragment);
        enterPin("2580", null);
        assertTrue(shown(main, null) instanceof LWMPushSettingsFragment);
    }

    @Test
    public void pushSettingsSwitchPushAndCategoriesAndChangeThePin() {
        signIn(101, 1111);
        LActivity main = launch(LActivity.class);
        drawerClick("showPushSettings");
        enterPin("1234", "1234");
        View screen = shown(main, null).getView();
        ViewGroup categories = (ViewGroup) screen.findViewById(R.id.push_categories);
        // Three categories are listed, in this order.
        assertEquals(Arrays.asList("Awarie i przerwy w dostawach", "Komunikaty administracji", "Zebrania i wydarzenia"), texts(categories));
        categories.getChildAt(1).performClick();
        // Clicking the second row leaves the category ids 1 and 3 stored.
        assertEquals("1,3", SODeviceSettings.getInstance().getCategories());
        screen.findViewById(R.id.push_enable).performClick();
        assertFalse(SODeviceSettings.getInstance().isPushEnable());
        // Turning push off also disables the category rows.
        assertFalse(categories.getChildAt(0).isEnabled());

        ((EditText) screen.findViewById(R.id.pin_current)).setText("4321");
        ((EditText) screen.findViewById(R.id.pin_new)).setText("5678");
        ((EditText) screen.findViewById(R.id.pin_new_repeated)).setText("5678");
        screen.findViewById(R.id.change).performClick();
        // The wrong current PIN gives an alert and leaves the PIN unchanged.
        assertEquals(text(R.string.dialog_pin_error_incorrect), alert());
        ((EditText) screen.findViewById(R.id.pin_current)).setText("1234");
        screen.findViewById(R.id.change).performClick();
        assertEquals(text(R.string.dialog_pin_success_set), alert());
        // After the change, the stored PIN is the new one.
        assertEquals("5678", UserPreferences.getInstance().getPin());
    }

    @Test
    public void anOwnersHomeHasNewsAndAccountTiles() {
        signIn(101, 1111);
        LActivity main = launch(LActivity.class);
        View home = shown(main, null).getView();
        assertEquals(text(R.string.news), label(home, R.id.button3));
        assertEquals(text(R.string.e_kartoteka), label(home, R.id.button4));
        // Both icons are enabled for an owner.
        assertTrue(home.findViewById(R.id.icon1).isEnabled());
        assertTrue(home.findViewById(R.id.icon2).isEnabled());
        // The task list tile is behind the PIN gate, and for an owner it opens the account screen.
        home.findViewById(R.id.list_task_layout).performClick();
        enterPin("1234", "1234");
        assertTrue(shown(main, null) instanceof UserAccountFragment);
    }

    @Test
    public void anotherRolesHomeHasTaskTilesGatedByPermission() {
        // A contractor: permission bits 2 and 8.
        signIn(9002, 3333);
        LActivity main = launch(LActivity.class);
        View home = shown(main, null).getView();
        // For another role, button3 carries the add-task label in place of the news label.
        assertEquals(text(R.string.add_task), label(home, R.id.button3));
        assertFalse(home.findViewById(R.id.icon1).isEnabled());
        assertFalse(home.findViewById(R.id.icon3).isEnabled());
        home.findViewById(R.id.add_new_notification).performClick();
        idle();
        // Without the permission, the add tile shows an alert and leaves home.
        assertEquals(text(R.string.no_permission), alert());
        assertTrue(shown(main, null) instanceof LHomeFragment);
        home.findViewById(R.id.list_task_layout).performClick();
        enterPin("1234", "1234");
        assertTrue(shown(main, null) instanceof ListTaskFragment);
    }

    @Test
    public void aSliderPageOpensItsMenuAfterTheScreenIsRecreated() {
        signIn(9002, 3333);
        ActivityController<LActivity> main = Robolectric.buildActivity(LActivity.class).setup();
        // Recreating tests whether the slider's restored page still reacts to a click.
        main.recreate();
        // The page showing is the one the slider restored.
        ViewPager slider = (ViewPager) main.get().findViewById(R.id.slider);
        ((MenusPagerAdapter<?>) slider.getAdapter()).getFragment(slider.getCurrentItem()).getView().findViewById(R.id.root_layout).performClick();
        idle();
        // Whether a PIN is asked for depends on the menu of the restored page, so it is entered
        // only if a dialog shows.
        if (dialog(null) != null) enterPin("1234", "1234");
        assertFalse(shown(main.get(), null) instanceof LHomeFragment);
    }
}
