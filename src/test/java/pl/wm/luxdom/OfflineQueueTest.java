/*
 * Checks the offline queue. When the server cannot be reached, a report or task is stored in
 * OfflinePreferences, and after a connectivity broadcast the home screen offers the queue for
 * sending and removes what the server took. connectionLost points the app at a free local port,
 * connectivityChanged sends the connection broadcast, and confirm presses the positive button of
 * the latest dialog, each then running the main looper. Form steps come from ReportJobsTest and
 * TaskJobsTest. The last case checks that the home screen registers one network callback and
 * removes it when left.
 */
package pl.wm.luxdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.wm.luxdom.ReportJobsTest.awaitAlert;
import static pl.wm.luxdom.ReportJobsTest.choose;
import static pl.wm.luxdom.ReportJobsTest.main;
import static pl.wm.luxdom.ReportJobsTest.photo;
import static pl.wm.luxdom.ReportJobsTest.pick;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import pl.wm.luxdom.modules.contact.AddContactFragment;
import pl.wm.luxdom.modules.contact.OfflineContact;
import pl.wm.luxdom.modules.tasking.adding.OfflineTask;
import pl.wm.luxdom.utils.AlertDialogManager;
import pl.wm.luxdom.utils.OfflinePreferences;

/**
 * J30 and J31: a report or task the server could not take is kept on the device, and offered for
 * sending from the home screen when the connection comes back.
 */
public class OfflineQueueTest extends AppHarness {

    /**
     * The text of the dialog that offers the queue for sending.
     */
    private static final String OFFER = "Masz zapisane zadania/zgłoszenia w trybie offline. Czy chcesz je wysłać teraz?";

    /**
     * Points the app at a port of this machine that nobody listens on, as a lost connection does.
     */
    private static void connectionLost() throws IOException {
        // Port 0 makes the system choose a free port; the socket is closed when the block ends, so
        // nothing listens on the port the app is given.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("pl.wm.server.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    /**
     * The broadcast Android sends when a connection comes up.
     */
    private static void connectivityChanged() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper so the broadcast is delivered before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void j30AReportIsKeptOfflineWhenTheServerCantBeReached() throws Exception {
        LActivity main = main(this, 101, 1111);
        // Menu 1248 opens the add-report form.
        AddContactFragment add = (AddContactFragment) open(main, 1248L, "AddContactFragment");
        View form = add.getView();
        form.findViewById(R.id.choose_category).performClick();
        choose(main, "Zieleń");
        ((EditText) form.findViewById(R.id.text)).setText("Złamana gałąź nad chodnikiem");
        ((EditText) form.findViewById(R.id.phone)).setText("600 100 200");
        form.findViewById(R.id.picture).performClick();
        String photo = photo("g.png", Color.GRAY);
        pick(main, photo);
        // The server is cut off only after the form is filled, so only sending fails.
        connectionLost();
        form.findViewById(R.id.send).performClick();
        awaitAlert("Wystąpił problem połączenia z serwerem.");
        confirm();

        OfflineContact kept = OfflinePreferences.getInstance().getOfflineContacts().get(0);
        // Share 10 and flat 101 come from user 101, and category 3 from choosing "Zieleń".
        assertEquals(10, kept.getShareId());
        assertEquals(101, kept.getFlatId());
        assertEquals(3, kept.getCategoryId());
        assertEquals("Złamana gałąź nad chodnikiem", kept.getContent());
        assertEquals("600 100 200", kept.getPhone());
        // The scaled copy that would have been sent, not the picked photo.
        assertEquals(add.filesList.get(0), kept.getImages()[0]);
    }

    @Test
    public void j30ATaskIsKeptOfflineWhenTheServerCantBeReached() throws Exception {
        LActivity main = main(this, 9001, 2222);
        // finalStep goes through the task form's steps, choosing the building, flat and
        // contractor.
        View form = TaskJobsTest.finalStep(main, "Wspólnota Mieszkaniowa Słoneczna 3", "Lokal 2", "Marek Wójcik");
        ((EditText) form.findViewById(R.id.text)).setText("Naprawić samozamykacz");
        // The deadline shown on the form is the date expected to be kept.
        String deadline = TaskJobsTest.deadline(form);
        connectionLost();
        form.findViewById(R.id.send).performClick();
        awaitAlert("Wystąpił problem połączenia z serwerem.");
        confirm();

        OfflineTask kept = OfflinePreferences.getInstance().getOfflineTasks().get(0);
        assertEquals(10, kept.getShareId());
        assertEquals(102, kept.getFlatId());
        assertEquals(3, kept.getContractorId());
        assertEquals("Naprawić samozamykacz", kept.getContent());
        assertEquals(deadline, kept.getDate());
    }

    @Test
    public void j31TheQueueIsOfferedOnTheHomeScreenWhenTheConnectionComesBackAndSent() throws Exception {
        LActivity main = main(this, 9001, 2222);
        // With nothing queued, a connectivity broadcast must not open the offer.
        connectivityChanged();
        // Nothing queued, nothing offered.
        assertFalse(AlertDialogManager.get().isShowing());

        String photo = photo("h.png", Color.DKGRAY);
        OfflinePreferences.getInstance().setOfflineContact(new OfflineContact(20, 202, 4, "Brak światła w piwnicy", "600 500 600", new String[]{photo}));
        // The task is expected to reach the server without a flat field.
        OfflinePreferences.getInstance().setOfflineTask(new OfflineTask(20, 3, -1, "Domofon", "Przegląd domofonu", "2030-01-15", new String[0]));
        connectivityChanged();
        awaitAlert(OFFER);
        confirm();
        // The success alert shows only after both items have been sent.
        awaitAlert("Synchronizacja przebiegła pomyślnie");

        // The fourth report in the server's state is the one sent from the queue.
        JsonObject report = state().getAsJsonArray("reports").get(3).getAsJsonObject();
        assertEquals("Brak światła w piwnicy", report.get("content").getAsString());
        assertEquals(202, report.get("flat").getAsLong());
        // The queued photo was uploaded and can be found by the name the report lists.
        assertNotNull(server.upload(report.getAsJsonArray("images").get(0).getAsString()));
        JsonObject task = state().getAsJsonArray("tasks").get(3).getAsJsonObject();
        assertEquals("Przegląd domofonu", task.get("content").getAsString());
        assertFalse(task.has("flat"));
        // Both queues are emptied after success.
        assertTrue(OfflinePreferences.getInstance().getOfflineContacts().isEmpty());
        assertTrue(OfflinePreferences.getInstance().getOfflineTasks().isEmpty());
    }

    @Test
    public void j31ReportsStayQueuedWhenTheServerStillCantBeReached() throws Exception {
        main(this, 9001, 2222);
        OfflinePreferences.getInstance().setOfflineContact(new OfflineContact(10, 101, 1, "Cieknie rura", "600 700 800", new String[0]));
        // The address is broken before the broadcast, so the send offered below fails.
        connectionLost();
        connectivityChanged();
        awaitAlert(OFFER);
        confirm();
        awaitAlert("Synchronizacja nie przebiegła pomyślnie");
        // A failed send leaves the report in the queue unchanged.
        assertEquals("Cieknie rura", OfflinePreferences.getInstance().getOfflineContacts().get(0).getContent());
    }

    @Test
    public void j31OnlyTheItemsTheServerTookLeaveTheQueue() throws Exception {
        main(this, 9001, 2222);
        OfflinePreferences queue = OfflinePreferences.getInstance();
        // Building 30 is not the manager's (any more): the server refuses what names it.
        queue.setOfflineContact(new OfflineContact(30, 301, 1, "Odpadający tynk", "600 000 001", new String[0]));
        queue.setOfflineContact(new OfflineContact(20, 201, 1, "Skrzypiące drzwi", "600 000 002", new String[0]));
        queue.setOfflineTask(new OfflineTask(20, 3, -1, "Domofon", "Przegląd domofonu", "2030-01-15", new String[0]));
        queue.setOfflineTask(new OfflineTask(30, 3, -1, "Winda", "Przegląd windy", "2030-01-15", new String[0]));
        connectivityChanged();
        awaitAlert(OFFER);
        confirm();
        awaitAlert("Synchronizacja nie przebiegła pomyślnie");

        // Only the refused items remain, one in each queue.
        assertEquals(1, queue.getOfflineContacts().size());
        assertEquals("Odpadający tynk", queue.getOfflineContacts().get(0).getContent());
        assertEquals(1, queue.getOfflineTasks().size());
        assertEquals("Przegląd windy", queue.getOfflineTasks().get(0).getContent());
    }

    @Test
    public void j31TheHomeScreenAsksForOneNetworkAndReleasesItWhenLeft() {
        LActivity main = main(this, 9001, 2222);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The count before is kept, since other callbacks may already be registered.
        int before = network.getNetworkCallbacks().size();
        LHomeFragment.writePermissionCode(main);
        connectivityChanged();
        connectivityChanged();
        // Two broadcasts add only one callback.
        assertEquals(before + 1, network.getNetworkCallbacks().size());
        open(main, 1249L, "ListTaskFragment");
        // Leaving the home screen removes the callback it added.
        assertEquals(before, network.getNetworkCallbacks().size());
    }
}
