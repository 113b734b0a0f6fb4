/*
 * Runs report scenarios on LActivity against the test server: the list, details, comments, status,
 * subcontractor, notifications and the new-report form. Each one checks both the on-screen text
 * and the server's JSON state. main grants storage and camera rights before sign-in. rows waits
 * for a RecyclerView's count and then lays it out so getChildAt returns rows. details opens the
 * list under menu id 1236 and taps a row by id. choose ticks a radio row in the showing
 * DialogFragment and accepts it. pick answers the image picker's result, and awaitAlert waits for
 * a message dialog. Server calls are asynchronous, so each result is awaited through a dialog, a
 * list count or server state before asserting.
 */
package pl.wm.luxdom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import pl.wm.luxdom.modules.gallery.GalleryActivity;
import pl.wm.mobilneapi.Cache;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;

/**
 * J22-J28 and J33: reports ("zgłoszenia"), run from LActivity's menus as the drawer dispatches
 * them, against the server stand-in. TaskJobsTest and OfflineQueueTest share its helpers.
 */
public class ReportJobsTest extends AppHarness {

    /**
     * Signs in and opens the main screen, with the storage and camera rights the photo pickers ask.
     */
    static LActivity main(AppHarness test, int flat, int code) {
        // The rights are granted before sign-in and launch, so the pickers find them already in
        // place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        test.signIn(flat, code);
        return launch(LActivity.class);
    }

    /**
     * As main for the manager, with the camera refused, and location granted so that no request
     * of the main screen is pending when a photo slot asks.
     */
    static LActivity mainWithoutCamera(AppHarness test) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LActivity main = main(test, 9001, 2222);
        // The camera is denied only after launch, so the photo slot's later request is the one
        // refuseCamera answers.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        return main;
    }

    /**
     * Taps the photo slot and answers its request as the system does, storage granted and camera
     * refused: the form says so and asks no more.
     */
    static void refuseCamera(LActivity main, View slot) {
        slot.performClick();
        // The request the slot has just made supplies the code and permissions fed back below.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        // assertSame shows that no new permission request followed the refusal.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    /**
     * The list's rows, laid out once it holds count of them.
     */
    static RecyclerView rows(View root, int id, int count) {
        RecyclerView list = root.findViewById(id);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // Robolectric does not lay out a RecyclerView by itself. Measuring at 1080 wide and up to
        // 5000 high, then laying out, creates the child views that getChildAt and performClick
        // need.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /**
     * The server's record of a report or task ("reports" / "tasks"), or null.
     */
    static JsonObject item(AppHarness test, String mode, long id) {
        for (JsonElement e : test.state().getAsJsonArray(mode)) {
            // A linear search by id. A record without "id" would throw.
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Waits for the message dialog of AlertDialogManager with this text.
     */
    static void awaitAlert(String message) {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a dialog that is still showing and has the platform's message view counts, so a
            // dismissed dialog or different text keeps the wait going.
            TextView text = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
            return text != null && message.equals(text.getText().toString());
        });
    }

    /**
     * A small image in the device's pictures folder, where the picker looks.
     */
    static String photo(String name, int color) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs is needed because the pictures folder may not exist yet in the test's storage.
        dir.mkdirs();
        File file = new File(dir, name);
        // A solid 40×30 bitmap saved as lossless PNG, so each colour gives a distinct, known file.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Answers the picker the screen started as its OK does, with these paths picked.
     */
    static void pick(Activity main, String... paths) {
        // Taking the next result-bound start and checking it is the picker keeps the test from
        // answering some other request.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Replying with the picker's own intent matches the screen's request code; the paths
        // travel under "select_result".
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
    }

    /**
     * Picks the row starting with label in the choice screen (DialogFragment) showing, and accepts.
     */
    static void choose(LActivity main, String label) {
        View dialog = shown(main, "DialogFragment").getView();
        RadioGroup group = dialog.findViewById(R.id.radio_group);
        // The choices fill in asynchronously, so the wait avoids looping over an empty group.
        await(() -> group.getChildCount() > 0);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton row = (RadioButton) group.getChildAt(i);
            // Every row starting with the label is clicked; if several match, the last one stays
            // checked in the radio group.
            if (row.getText().toString().startsWith(label)) row.performClick();
        }
        dialog.findViewById(R.id.accept).performClick();
        // Idling the main looper lets the accepted choice be applied before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the report list and taps the report with this id.
     */
    static View details(LActivity main, long id, int count) {
        // count must equal the number of reports this account sees, or the wait never ends.
        RecyclerView list = rows(open(main, 1236L, "ListTaskFragment").getView(), R.id.recycler, count);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The id is compared as text, so for 2 the row whose id_tv reads "2" is tapped.
            if (((TextView) row.findViewById(R.id.id_tv)).getText().toString().equals("" + id)) row.performClick();
        }
        return shown(main, "ContactInfoFragment").getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void j22TheReportListShowsStatusLabelsAndATapOpensTheDetails() {
        LActivity main = main(this, 9001, 2222);
        RecyclerView rows = rows(open(main, 1236L, "ListTaskFragment").getView(), R.id.recycler, 3);
        List<String> labels = new ArrayList<>();
        // The status labels of the first three rows, in adapter order.
        for (int i = 0; i < 3; i++) labels.add(text(rows.getChildAt(i), R.id.status));
        assertEquals(Arrays.asList("Nowe", "W realizacji", "Zakończone"), labels);
        // The place joins the address with the flat label.
        assertEquals("ul. Zielona 7, Lokal 1", text(rows.getChildAt(2), R.id.place));

        View details = details(main, 2, 3);
        assertEquals("2", text(details, R.id.task_id));
        assertEquals("Nie działa oświetlenie na klatce schodowej na II piętrze.", text(details, R.id.task_description));
        // A report with a contractor names them and offers no other.
        assertEquals("Marek Wójcik", text(details, R.id.contractor));
        assertFalse(details.findViewById(R.id.choose_subcontractor).isShown());
    }

    @Test
    public void withoutTheRightToChangeAReportNeitherStatusNorNotificationIsOffered() {
        // A resident on flat 101 sees only two reports, which is why details is given 2.
        LActivity main = main(this, 101, 1111);
        View details = details(main, 1, 2);
        assertEquals("Nowe", text(details, R.id.status_button));
        assertFalse(details.findViewById(R.id.choose_status).isShown());
        assertFalse(details.findViewById(R.id.send_notification).isShown());
    }

    @Test
    public void j23j33TheDetailsShowTheFieldsAndPhotosDialTheAuthorAndOpenAPhotoFullScreen() throws Exception {
        LActivity main = main(this, 9001, 2222);
        final MBase[] sent = new MBase[1];
        // There are four photo slots; two are filled and two are null, so only photo1 and photo2
        // show.
        File[] files = {new File(photo("a.png", Color.RED)), new File(photo("b.png", Color.BLUE)), null, null};
        // The report is sent straight through MConnection; the phone given here is the number the
        // author contact dials later.
        MConnection.get().sendReport(10, 101, 1, "Pęknięta szyba w drzwiach", "600 200 300", files, new MBaseCallback<MBase>() {
            @Override
            protected void onMSuccess(MBase body) {
                sent[0] = body;
            }

            @Override
            public void onMError(String errorMessage) {
            }
        });
        await(() -> sent[0] != null);
        // Index 3 is the new report, appended after the three seeded ones.
        JsonObject report = state().getAsJsonArray("reports").get(3).getAsJsonObject();

        View details = details(main, report.get("id").getAsLong(), 4);
        assertEquals("Pęknięta szyba w drzwiach", text(details, R.id.task_description));
        assertEquals("Anna Nowak", text(details, R.id.author_name));
        assertEquals("ul. Słoneczna 3, Lokal 1", text(details, R.id.location));
        assertEquals("Nowe", text(details, R.id.status_button));
        assertTrue(details.findViewById(R.id.photo2).isShown());
        assertFalse(details.findViewById(R.id.photo3).isShown());

        details.findViewById(R.id.author_contact).performClick();
        // ACTION_DIAL only opens the dialer, and the number is passed as stored, spaces included.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:600 200 300", dial.getData().toString());

        details.findViewById(R.id.photo2).performClick();
        String path = report.getAsJsonArray("images").get(1).getAsString();
        // peek leaves the intent queued so that next(main) can start GalleryActivity from it.
        Intent full = shadowOf(main).peekNextStartedActivity();
        // The full-screen URL is the server's base URL followed by the report's second image path.
        assertEquals(server.baseUrl() + path, full.getStringExtra("GalleryActivity.IMAGE_URL"));
        assertNotNull(server.upload(path));
        Activity gallery = next(main);
        assertEquals(GalleryActivity.class, gallery.getClass());
        ImageView shown = gallery.findViewById(R.id.photoView);
        // The image loads asynchronously into the photo view.
        await(() -> shown.getDrawable() != null);
    }

    @Test
    public void j23AReportWithMoreThanFourPhotosShowsTheFirstFour() throws Exception {
        JsonArray images = new JsonArray();
        // Five paths on one report, one more than the four slots.
        for (int i = 1; i <= 5; i++) images.add("uploads/reports-1-" + i + ".png");
        // The server restarts with report 1 holding these five images before anyone signs in.
        restartServer(data -> data.getAsJsonArray("reports").get(0).getAsJsonObject().add("images", images), contentCopy());

        View details = details(main(this, 9001, 2222), 1, 3);
        assertTrue(details.findViewById(R.id.photo4).isShown());
    }

    @Test
    public void j24CommentsAreReadAndOneWithAPhotoIsAdded() throws Exception {
        LActivity main = main(this, 9001, 2222);
        View details = details(main, 2, 3);
        // Report 2 is seeded with two comments.
        RecyclerView comments = rows(details, R.id.comments_recycler, 2);
        assertTrue(texts(comments).contains("Naprawa zaplanowana na piątek rano."));

        details.findViewById(R.id.phot_picker).performClick();
        pick(main, photo("c.png", Color.GREEN));
        // After a pick, the picker button shows the file's name.
        assertEquals("c.png", text(details, R.id.phot_picker));
        ((EditText) details.findViewById(R.id.input_comment)).setText("Żarówki kupione");
        details.findViewById(R.id.send_comment).performClick();
        awaitAlert("Komentarz został dodany.");
        // Index 2, the third comment, is the one just added.
        JsonObject comment = item(this, "reports", 2).getAsJsonArray("comments").get(2).getAsJsonObject();
        assertEquals("Żarówki kupione", comment.get("comment").getAsString());
        assertNotNull(server.upload(comment.get("image").getAsString()));

        // Laid out again with three rows; tapping the new comment opens its image full screen.
        rows(details, R.id.comments_recycler, 3).getChildAt(2).performClick();
        assertEquals(server.baseUrl() + comment.get("image").getAsString(),
                shadowOf(main).getNextStartedActivity().getStringExtra("GalleryActivity.IMAGE_URL"));
    }

    @Test
    public void j25TheStatusIsChangedAndTheListReloads() {
        LActivity main = main(this, 9001, 2222);
        View details = details(main, 1, 3);
        // The status choice is left before its list arrives; the late list must not break it.
        details.findViewById(R.id.choose_status).performClick();
        // Running pending transactions shows the choice at once, so back closes it before its list
        // has arrived.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        details.findViewById(R.id.choose_status).performClick();
        choose(main, "Zakończone");
        awaitAlert("Status został zmieniony.");
        // The server stores "done" for the label "Zakończone".
        assertEquals("done", item(this, "reports", 1).get("status").getAsString());
        assertEquals("Zakończone", text(details, R.id.status_button));
        main.onBackPressed();
        // The reloaded list arrives from the network; until then the old rows show.
        View list = shown(main, "ListTaskFragment").getView();
        // rows lays the list out again on each poll; report 1 is the first row.
        await(() -> "Zakończone".equals(text(rows(list, R.id.recycler, 3).getChildAt(0), R.id.status)));
    }

    @Test
    public void j26ASubcontractorIsAssignedToAReportWithoutOne() {
        LActivity main = main(this, 9001, 2222);
        View details = details(main, 1, 3);
        details.findViewById(R.id.choose_subcontractor).performClick();
        choose(main, "Tomasz Lewandowski");
        awaitAlert("Podwykonawca został przypisany.");
        // The report's user becomes 5, the chosen subcontractor's id.
        assertEquals(5, item(this, "reports", 1).get("user").getAsLong());
    }

    @Test
    public void j27ANotificationAboutAReportIsSent() {
        LActivity main = main(this, 9001, 2222);
        View details = details(main, 1, 3);
        details.findViewById(R.id.send_notification).performClick();
        choose(main, "Zgłoszenie zostało przyjęte do realizacji");
        awaitAlert("Powiadomienie zostało wysłane.");
        // Sending this notification also moves the report to in_progress, shown as "W realizacji".
        assertEquals("in_progress", item(this, "reports", 1).get("status").getAsString());
        assertEquals("W realizacji", text(details, R.id.status_button));
    }

    @Test
    public void j28AReportIsSentWithItsFieldsAndPhotosAfterEachMissingFieldIsNamed() throws Exception {
        LActivity main = main(this, 9001, 2222);
        View form = open(main, 1248L, "AddContactFragment").getView();
        View send = form.findViewById(R.id.send);
        // Each send names only the first missing field, in this order: building, flat, category,
        // content, phone.
        send.performClick();
        awaitAlert(main.getString(R.string.building_empty));
        form.findViewById(R.id.choose_building).performClick();
        // Accepting the building choice with nothing ticked gives the radio_null alert.
        shown(main, "DialogFragment").getView().findViewById(R.id.accept).performClick();
        awaitAlert(main.getString(R.string.radio_null));
        choose(main, "Wspólnota Mieszkaniowa Słoneczna 3");
        send.performClick();
        awaitAlert(main.getString(R.string.flat_empty));
        form.findViewById(R.id.choose_flat).performClick();
        choose(main, "Lokal 2");
        send.performClick();
        awaitAlert(main.getString(R.string.category_empty));
        form.findViewById(R.id.choose_category).performClick();
        choose(main, "Usterka");
        send.performClick();
        awaitAlert(main.getString(R.string.content_report_empty));
        ((EditText) form.findViewById(R.id.text)).setText("Nie domyka się okno na klatce");
        send.performClick();
        awaitAlert(main.getString(R.string.phone_report_empty));
        ((EditText) form.findViewById(R.id.phone)).setText("600 300 400");
        form.findViewById(R.id.picture).performClick();
        String picked = photo("d.png", Color.YELLOW);
        // The original bytes are kept to check afterwards that the pick left the file unchanged.
        byte[] original = Files.readAllBytes(Paths.get(picked));
        pick(main, picked, photo("e.png", Color.CYAN));
        // The picked photo stays as it was; a scaled copy of it is sent.
        assertArrayEquals(original, Files.readAllBytes(Paths.get(picked)));
        send.performClick();
        awaitAlert("Zgłoszenie zostało wysłane.");

        JsonObject report = state().getAsJsonArray("reports").get(3).getAsJsonObject();
        // share 10 is the chosen community, flat 102 is "Lokal 2" and category 1 is "Usterka".
        assertEquals(10, report.get("share").getAsLong());
        assertEquals(102, report.get("flat").getAsLong());
        assertEquals(1, report.get("category").getAsLong());
        assertEquals("600 300 400", report.get("contact").getAsString());
        assertEquals(2, report.getAsJsonArray("images").size());
        assertNotNull(server.upload(report.getAsJsonArray("images").get(1).getAsString()));
        // The first image uploaded differs from the picked file's bytes, which shows a scaled copy
        // was sent; the second image is only checked to exist.
        assertFalse(Arrays.equals(original, server.upload(report.getAsJsonArray("images").get(0).getAsString())));
    }

    @Test
    public void j28WithTheCameraRefusedThePhotoSlotSaysSoInsteadOfAskingAgain() {
        LActivity main = mainWithoutCamera(this);
        refuseCamera(main, open(main, 1248L, "AddContactFragment").getView().findViewById(R.id.picture));
    }

    @Test
    public void j28WithNoAccountDataStoredTheReportFormOpensWithoutBuildingOrFlat() {
        // Nobody signed in and no server reached: the PIN the first menu tap sets is all that is
        // stored.
        System.setProperty("pl.wm.server.url", "http://127.0.0.1:9/");
        LActivity main = launch(LActivity.class);
        View form = open(main, 1248L, "AddContactFragment").getView();
        assertFalse(form.findViewById(R.id.choose_building).isShown());
        assertFalse(form.findViewById(R.id.choose_flat).isShown());
        // Only the category choice remains when no account data is stored.
        assertTrue(form.findViewById(R.id.choose_category).isShown());
    }

    @Test
    public void j28WithNoCategoriesTheCategoryChoiceClosesWithANote() {
        LActivity main = main(this, 101, 1111);
        // The local categories are cleared after sign-in, so the form finds none.
        Cache.getDaoSession().getContact_categoryDao().deleteAll();
        View form = open(main, 1248L, "AddContactFragment").getView();
        form.findViewById(R.id.choose_category).performClick();
        // No choice screen opens; a toast takes its place and the form stays shown.
        assertNull(shown(main, "DialogFragment"));
        assertEquals("Brak elementów", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShown());
    }
}
