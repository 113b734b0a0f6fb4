package pl.wm.luxdom;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.libraries.drawer.MenuDrawerItem;
import pl.wm.coreguide.modules.pin.PinValidator;

/**
 * The main screen's ways in for job tests: the drawer, the PIN dialog and the screen shown. Other
 * dialogs (the data update offer) may show at any time while answers arrive, so dialogs are found
 * by what they hold, not by being the latest.
 */
public abstract class JobsHarness extends AppHarness {

    protected static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /**
     * The menu actions of the drawer the main screen built.
     */
    protected static List<String> drawerActions() {
        List<String> actions = new ArrayList<>();
        for (IDrawerItem item : DrawerManager.getInstance().getDrawer().getDrawerItems()) {
            if (item instanceof MenuDrawerItem) actions.add(((MenuDrawerItem) item).getMenu().getAction());
        }
        return actions;
    }

    /**
     * Clicks the drawer item of the action, as the drawer does on a tap.
     */
    protected static void drawerClick(String action) {
        Drawer drawer = DrawerManager.getInstance().getDrawer();
        for (IDrawerItem item : drawer.getDrawerItems()) {
            if (item instanceof MenuDrawerItem && ((MenuDrawerItem) item).getMenu().getAction().equals(action)) {
                drawer.setSelection(item, true);
                idle();
                return;
            }
        }
        fail("no drawer item " + action);
    }

    /**
     * The newest showing MaterialDialog whose title is the given text, or whose custom view holds
     * the PIN field when title is null.
     */
    protected static MaterialDialog dialog(String title) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (!(d instanceof MaterialDialog) || !d.isShowing()) continue;
            MaterialDialog m = (MaterialDialog) d;
            View custom = m.getCustomView();
            if (title == null ? custom != null && custom.findViewById(R.id.text_edit) != null
                    : title.contentEquals(m.getTitleView().getText())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Types into the PIN dialog showing: both fields and its OK button when it asks twice, the one
     * field (which sends itself at four digits) when it asks once.
     */
    protected static void pin(String first, String again) {
        MaterialDialog dialog = dialog(null);
        assertNotNull("no PIN dialog", dialog);
        ((EditText) dialog.getCustomView().findViewById(R.id.text_edit)).setText(first);
        EditText second = (EditText) dialog.getCustomView().findViewById(R.id.text_edit2);
        if (second != null) {
            second.setText(again);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
        }
        idle();
    }

    /**
     * Puts the last accepted PIN entry the given time back (PinValidator reads the wall clock,
     * which Robolectric leaves running).
     */
    protected static void pinEnteredAgo(Duration ago) {
        try {
            Field last = PinValidator.class.getDeclaredField("sLastValidatedMs");
            last.setAccessible(true);
            last.setLong(null, System.currentTimeMillis() - ago.toMillis());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The fragment the screen shows in its content container.
     */
    protected static Fragment shown(FragmentActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
