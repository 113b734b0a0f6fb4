package pl.wm.luxdom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.angmarch.views.NiceSpinner;

import pl.wm.coreguide.modules.contact.ContactFragment;

/**
 * J34 and J35: the administration's contact screens, opened from LActivity's menu as the drawer
 * dispatches them.
 */
public class ContactJobsTest extends AppHarness {

    /**
     * Opens the spinner's dropdown and clicks the entry in Robolectric's latest list popup,
     * passing index as both position and id.
     */
    private static void pick(NiceSpinner spinner, int index) {
        spinner.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView().performItemClick(null, index, index);
    }

    @Test
    public void j34AMessageWithBlockFlatLocationAndPhotoReachesTheAdministration() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Location permissions plus the GPS fix set below supply the latitude 52.25 and longitude
        // 21.0 that the sent message must carry.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.25);
        fix.setLongitude(21.0);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        signIn(9001, 2222);
        LActivity main = launch(LActivity.class);

        // As the manager the form shows a block spinner whose first entry is "ul. Słoneczna 3".
        ContactFragment form = (ContactFragment) open(main, 1212L, "ContactFragment");
        assertTrue(form.blockSpinner.isShown());
        assertEquals("ul. Słoneczna 3", form.blockSpinner.getText().toString());

        // "Ciek" is too short: the send is refused with a toast, and the later wait for exactly
        // one message proves nothing went out.
        form.contentEditText.setText("Ciek");
        form.sendButton.performClick();
        assertEquals(main.getString(R.string.fragment_contact_description_short), ShadowToast.getTextOfLatestToast());

        // Picking the second block makes "Lokal 1" the first flat; picking the second flat then
        // gives block 20 and flat 202, as asserted below.
        pick(form.blockSpinner, 1);
        assertEquals("Lokal 1", form.flatSpinner.getText().toString());
        pick(form.flatSpinner, 1);

        ArrayList<String> picked = new ArrayList<>();
        for (String name : new String[]{"leak.png", "wrong.png"}) {
            File photo = new File(app.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // Writes an 800x600 PNG into the cache folder for the picker result to point at.
                Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            picked.add(photo.getPath());
        }
        // The first photo's bytes are kept so the end of the test can show the file was not
        // overwritten.
        byte[] kept = Files.readAllBytes(Paths.get(picked.get(0)));
        form.pictures[0].performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // Answers the picker started by the first slot with both paths under "select_result".
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        // The second slot's click opens a MaterialDialog whose positive button is pressed; a
        // single image later reaches the server.
        form.pictures[1].performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        form.contentEditText.setText("Cieknie kran w piwnicy");
        form.contactEditText.setText("600 100 200");
        form.sendButton.performClick();
        // Awaiting exactly one stored message; the author is not typed anywhere here, so it must
        // come from the signed-in account.
        await(() -> state().getAsJsonArray("contact_messages").size() == 1);
        JsonObject sent = state().getAsJsonArray("contact_messages").get(0).getAsJsonObject();
        assertEquals("Anna Nowak", sent.get("author").getAsString());
        assertEquals("Kontakt z administracją", sent.get("title").getAsString());
        assertEquals("Cieknie kran w piwnicy", sent.get("text").getAsString());
        assertEquals("600 100 200", sent.get("contact").getAsString());
        assertEquals("20", sent.get("block_id").getAsString());
        assertEquals("202", sent.get("flat_id").getAsString());
        assertEquals(52.25, sent.get("latitude").getAsDouble(), 1e-6);
        assertEquals(21.0, sent.get("longitude").getAsDouble(), 1e-6);
        assertEquals(1, sent.getAsJsonArray("images").size());
        // The success toast shows only after the server's answer, so it is awaited separately from
        // the stored message.
        await(() -> main.getString(R.string.fragment_contact_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The scaled copy is what went out; the picked photo itself is left as it was.
        assertArrayEquals(kept, Files.readAllBytes(Paths.get(picked.get(0))));
    }

    @Test
    public void j34AnOwnersOnlyFlatIsSentWithoutAChoice() {
        signIn(101, 1111);
        LActivity main = launch(LActivity.class);
        ContactFragment form = (ContactFragment) open(main, 1212L, "ContactFragment");
        assertFalse(form.blockSpinner.isShown());
        assertFalse(form.flatSpinner.isShown());
        assertFalse(form.spinnersLabelTextView.isShown());
        form.contentEditText.setText("Nie działa domofon");
        form.sendButton.performClick();
        await(() -> state().getAsJsonArray("contact_messages").size() == 1);
        JsonObject sent = state().getAsJsonArray("contact_messages").get(0).getAsJsonObject();
        assertEquals("10", sent.get("block_id").getAsString());
        assertEquals("101", sent.get("flat_id").getAsString());
    }

    @Test
    public void j34TheScreenRecreatedWhileTheMessageIsSentHearsTheAnswer() {
        signIn(101, 1111);
        // The controller is kept so the activity can be recreated while the send is in flight.
        ActivityController<LActivity> main = Robolectric.buildActivity(LActivity.class).setup();
        ContactFragment form = (ContactFragment) open(main.get(), 1212L, "ContactFragment");
        form.contentEditText.setText("Nie działa domofon");
        form.sendButton.performClick();
        // Turned before the answer arrives: the form the answer reaches has left its activity.
        main.recreate();
        // The old form instance is watched: its button turning clickable shows the answer reached
        // it after recreation, and one stored message shows the send was not repeated.
        await(() -> form.sendButton.isClickable());
        assertEquals(1, state().getAsJsonArray("contact_messages").size());
    }

    @Test
    public void j35TheAdministratorsMailsPageShowsItsTitleAndTheServersHtml() {
        signIn(101, 1111);
        LActivity main = launch(LActivity.class);
        Fragment mails = open(main, 1213L, "UrlHtmlFragment");
        assertEquals("Kontakt", main.getSupportActionBar().getTitle().toString());
        WebView web = (WebView) mails.getView().findViewById(R.id.webView);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("ksiegowosc@luxdom.example"));
    }
}
