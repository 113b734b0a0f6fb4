/*
 * Drives the main screen through the offer of a newer content database and the GPS prompt that
 * follows it. The first case edits a copy of the content database, has the server serve it,
 * accepts the offer and checks that the drawer reads the new menu name. The second case breaks the
 * server address after the offer shows, so only the download fails and the assets database stays
 * in use. The third case declines the offer and checks that the GPS prompt follows, opens location
 * settings and does not return in the same process. Dialogs are found by matching a string
 * resource against the texts of the latest showing MaterialDialog.
 */
package pl.wm.luxdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import pl.wm.coreguide.activities.MainActivity;
import pl.wm.mobilneapi.dao.MenuAction;
import pl.wm.mobilneapi.util.Versions;

/**
 * J12: the main screen finds a newer content database on the server (version 2, the assets hold
 * 1), offers it, downloads it and reads from it. J13: after that offer, GPS is offered once.
 */
public class DatabaseUpdateJobsTest extends AppHarness {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The dialog showing with the given title, or null.
     */
    static MaterialDialog dialogTitled(int title) {
        // Only the latest dialog is examined, so a matching dialog hidden under a newer one is not
        // found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog of another type, or one already dismissed, counts as no match and gives null.
        if (!(dialog instanceof MaterialDialog) || !dialog.isShowing()) return null;
        String wanted = RuntimeEnvironment.getApplication().getString(title);
        // The title is matched against every text in the dialog's view tree, so any text equal to
        // the title matches, not only the title view.
        return texts(dialog.getWindow().getDecorView()).contains(wanted) ? (MaterialDialog) dialog : null;
    }

    static MaterialDialog awaitDialog(int title) {
        // Waits for the match, then looks it up again to return the dialog itself, since the
        // condition only yields a boolean.
        await(() -> dialogTitled(title) != null);
        return dialogTitled(title);
    }

    @Test
    public void aNewerDatabaseIsOfferedDownloadedAndRead() throws Exception {
        // The server's version 2 names the reports list differently.
        File newer = contentCopy();
        // The copy is opened read-write so the edit lands in the file that restartServer serves.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(newer.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Row 1236 is the reports list, which the drawer shows as "Lista zgłoszeń" until the
        // update.
        db.execSQL("UPDATE MENUS SET NAME = ? WHERE ID = ?", new Object[]{"Zgłoszenia w wersji 2", 1236});
        // The handle is closed before the file is given to restartServer.
        db.close();
        restartServer(data -> { }, newer);

        signIn(9001, 2222);
        launch(LActivity.class);
        // Before the offer is accepted, the drawer still comes from the database in the assets.
        assertTrue(drawerItems(MenuAction::getName).contains("Lista zgłoszeń"));
        awaitDialog(R.string.dialog_database_title).getActionButton(DialogAction.POSITIVE).performClick();
        // The success toast marks the end of the download, so the checks below never read the
        // database mid-update.
        await(() -> app.getString(R.string.dialog_database_success).equals(ShadowToast.getTextOfLatestToast()));

        // The same check stays true in the failed-download case, so its turning false here shows
        // that version 2 replaced the assets version.
        assertFalse(Versions.isNewestVersionInAssets(2, "luxdom"));
        assertTrue(drawerItems(MenuAction::getName).contains("Zgłoszenia w wersji 2"));
        assertFalse(drawerItems(MenuAction::getName).contains("Lista zgłoszeń"));
    }

    @Test
    public void aFailedDownloadKeepsTheDatabaseInAssets() {
        signIn(9001, 2222);
        launch(LActivity.class);
        MaterialDialog offer = awaitDialog(R.string.dialog_database_title);
        // The server can't be reached when the user accepts.
        System.setProperty("pl.wm.server.url", "http://127.0.0.1:9/");
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> app.getString(R.string.dialog_database_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed download, version 2 is still newer than what is installed, and the old
        // drawer name remains.
        assertTrue(Versions.isNewestVersionInAssets(2, "luxdom"));
        assertTrue(drawerItems(MenuAction::getName).contains("Lista zgłoszeń"));
    }

    @Test
    public void gpsIsOfferedOnceAfterTheDatabaseOffer() throws Exception {
        // A new process: the offer has not been made yet.
        Field checked = MainActivity.class.getDeclaredField("wasGpsChecked");
        checked.setAccessible(true);
        checked.setBoolean(null, false);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, accepting the prompt is expected to open the location settings screen, as
        // checked below.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        signIn(9001, 2222);
        LActivity main = launch(LActivity.class);
        awaitDialog(R.string.dialog_database_title).getActionButton(DialogAction.NEGATIVE).performClick();
        // The GPS prompt appears only after the database dialog closes, and dialogTitled does not
        // wait, so queued main-looper work runs first.
        ShadowLooper.idleMainLooper();
        dialogTitled(R.string.dialog_gps_title).getActionButton(DialogAction.POSITIVE).performClick();
        // getNextStartedActivity takes the start off the queue, so each started intent is checked
        // once.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // The next main screen in this process does not ask again.
        launch(LActivity.class);
        // The database offer is made again on the second launch; only the GPS prompt is kept from
        // repeating.
        awaitDialog(R.string.dialog_database_title).getActionButton(DialogAction.NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The static flag set by the first launch stays set, so no GPS dialog follows the second
        // decline.
        assertNull(dialogTitled(R.string.dialog_gps_title));
    }
}
