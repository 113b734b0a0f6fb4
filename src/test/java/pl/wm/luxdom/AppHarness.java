package pl.wm.luxdom;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import apiserver.ApiServer;
import pl.wm.coreguide.helper.SOAlerManager;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.libraries.drawer.MenuDrawerItem;
import pl.wm.coreguide.modules.pin.PinValidator;
import pl.wm.luxdom.utils.AlertDialogManager;
import pl.wm.luxdom.utils.ProgressDialogManager;
import pl.wm.mobilneapi.Cache;
import pl.wm.mobilneapi.dao.MenuAction;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MUserCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MUser;

/**
 * Runs the app as Android would, with Robolectric as its host: LApplication from the manifest, the
 * server stand-in on 127.0.0.1 and the setting pl.wm.server.url pointing at it. Tests of the app's
 * jobs extend it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * pom.xml points the setting at a closed port of this machine outside these tests.
     */
    private static final String NO_SERVER = System.getProperty("pl.wm.server.url");

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0, new File(ApiServer.DEFAULT_DATA), contentCopy());
        System.setProperty("pl.wm.server.url", server.baseUrl());
        // The PIN window is static: each test starts outside it.
        PinValidator.logout();
        // MConnection keeps the context of the first application in this JVM; a process has one.
        Field connection = MConnection.class.getDeclaredField("INSTANCE");
        connection.setAccessible(true);
        connection.set(null, null);
        MConnection.init(RuntimeEnvironment.getApplication());
        // Nor the bus, which would still hold the screens of earlier tests.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Nor is a dialog left over from an earlier test: these managers hold theirs statically.
        for (Object manager : new Object[]{AlertDialogManager.get(), ProgressDialogManager.get(), SOAlerManager.get()}) {
            Field dialog = manager.getClass().getDeclaredField("dialog");
            dialog.setAccessible(true);
            dialog.set(manager, null);
        }
    }

    @After
    public void stopServer() {
        System.setProperty("pl.wm.server.url", NO_SERVER);
        server.stop();
    }

    /**
     * A copy of the content database the app ships, for the server stand-in to serve.
     */
    protected static File contentCopy() throws IOException {
        File contentDb = File.createTempFile("luxdom", ".sqlite");
        contentDb.deleteOnExit();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("luxdom.sqlite")) {
            Files.copy(in, contentDb.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return contentDb;
    }

    /**
     * Starts the server stand-in again, with its data.json changed as given and this content
     * database.
     */
    protected void restartServer(Consumer<JsonObject> change, File contentDb) throws IOException {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(ApiServer.DEFAULT_DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        File json = File.createTempFile("data", ".json");
        json.deleteOnExit();
        Files.write(json.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = ApiServer.start(0, json, contentDb);
        System.setProperty("pl.wm.server.url", server.baseUrl());
    }

    /**
     * Runs the main looper until the condition holds; network answers arrive from OkHttp's threads.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs a menu row of the content database as a drawer click does, typing the PIN when asked,
     * and gives the fragment attached under the tag.
     */
    protected static Fragment open(LActivity main, long menuId, String tag) {
        main.onMenuClicked(Cache.getDaoSession().getMenusDao().load(menuId));
        idle();
        if (dialog(null) != null) enterPin("1234", "1234");
        return shown(main, tag);
    }

    /**
     * What the server stand-in holds now.
     */
    protected JsonObject state() {
        return new JsonParser().parse(server.stateJson()).getAsJsonObject();
    }

    /**
     * Signs in through the app's own connection, as the login screen does.
     */
    protected void signIn(int flatId, int code) {
        final boolean[] done = new boolean[1];
        MConnection.get().signInHomeManager(flatId, code, new MUserCallback<MUser>() {
            @Override
            protected void onLogIn(boolean saved) {
                done[0] = true;
            }
        });
        await(() -> done[0] && UserPreferences.getInstance().hasUser());
    }

    /**
     * Types into the PIN dialog showing: both fields and its OK button when it asks twice (no PIN
     * set yet), the one field (which sends itself at four digits) when it asks once.
     */
    protected static void enterPin(String first, String again) {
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
     * The newest showing MaterialDialog whose title is the given text, or whose custom view holds
     * the PIN field when title is null. Other dialogs (the data update offer) may show at any time
     * while answers arrive, so dialogs are found by what they hold, not by being the latest.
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

    protected static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /**
     * The given field (action, name) of each menu in the drawer the main screen built.
     */
    protected static List<String> drawerItems(Function<MenuAction, String> field) {
        List<String> values = new ArrayList<>();
        for (IDrawerItem item : DrawerManager.getInstance().getDrawer().getDrawerItems()) {
            if (item instanceof MenuDrawerItem) values.add(field.apply(((MenuDrawerItem) item).getMenu()));
        }
        return values;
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
     * The fragment attached under the tag, or the one in the content container when tag is null.
     */
    protected static Fragment shown(FragmentActivity activity, String tag) {
        idle();
        FragmentManager fragments = activity.getSupportFragmentManager();
        return tag == null ? fragments.findFragmentById(R.id.content) : fragments.findFragmentByTag(tag);
    }

    protected static <T extends Activity> T launch(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    /**
     * Starts the activity the given one asked for, as Android would.
     */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) fail("no activity was started");
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The texts of the shown text views, depth first.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
