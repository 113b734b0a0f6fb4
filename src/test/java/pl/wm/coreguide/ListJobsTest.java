/*
 * Robolectric tests of content lists. They cover search and category filter, the element pager
 * with its photo, calendar and buttons, voting once, and rating with comments both online and
 * offline. They also cover surviving a screen turn after newer data, and sending queued comments
 * at start. Several tests reshape the server's data first, with moreNews() or a content database
 * copy with a row deleted. They then check both the UI and what the server recorded, through
 * state(). list, names, open and choose wrap the common steps, and row and toolbar come from
 * EventJobsTest.
 */
package pl.wm.coreguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.coreguide.modules.lists.WMAddNoteActivity;
import pl.wm.coreguide.view.CustomRatingBar;
import pl.wm.database.comments;
import pl.wm.database.lists_elements;
import pl.wm.localdatabase.local_comments;
import pl.wm.luxdom.AppHarness;
import pl.wm.luxdom.LActivity;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.MObjects;

/**
 * J43-J47: content lists, their elements, votes, ratings with comments and the comment queue.
 */
@Config(qualifiers = "h2000dp")
public class ListJobsTest extends AppHarness {

    private LActivity main(int flat, int code) {
        // Signing in comes before launch, so the main screen starts as that flat's user.
        signIn(flat, code);
        return launch(LActivity.class);
    }

    /**
     * Restarts the server stand-in with seven more news copied from the first one (eleven shown,
     * so the list offers search), dated in the coming month.
     */
    private void moreNews() throws Exception {
        restartServer(data -> {
            // The elements of list "1" are news. Each copy is a deep copy of the first, so only
            // id, name and date change and every other field is kept.
            JsonArray news = data.getAsJsonObject("list_elements").getAsJsonArray("1");
            for (int i = 1; i <= 7; i++) {
                JsonObject e = news.get(0).getAsJsonObject().deepCopy();
                // The ids run from 101 to 107, so "Komunikat 7" is element 107, which j44 reads
                // through MObjects.getListElement(107).
                e.addProperty("id", 100 + i);
                e.addProperty("name", "Komunikat " + i);
                // The copy is dated 4 * i days ahead: i = 1 gives 4 days and i = 7 gives 28. The
                // 4L keeps the product long, because 4 * 86400000 * 7 = 2419200000 would overflow
                // an int.
                e.addProperty("event_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 4L * 86400000 * i)));
                news.add(e);
            }
        }, contentCopy());
    }

    /**
     * Opens the list of the given menu and waits for the server's element with the given name.
     */
    private static ListView list(LActivity main, long menu, final String name) {
        open(main, menu, null);
        final ListView list = (ListView) main.findViewById(R.id.list);
        // Server elements arrive after the content database's own, so waiting for this name means
        // the list is loaded.
        await(() -> names(list).contains(name));
        return list;
    }

    /**
     * The names of the elements the list shows.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // The adapter's items are counted, not the rows on screen, so elements scrolled out of
        // view are included, unlike in row().
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((lists_elements) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Taps the row of the element with the given name and returns its page in the pager.
     */
    private static View open(LActivity main, ListView list, String name) {
        View row = EventJobsTest.row(list, name);
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Idling runs the fragment transaction that shows the pager.
        idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // A ViewPager keeps only nearby pages as children, so the page is found by its name text,
        // not by index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.name)).getText().toString().equals(name)) return page;
        }
        throw new AssertionError(name);
    }

    /**
     * The entries of the server's state under the given key whose field has the given value.
     */
    private List<JsonObject> state(String key, String field, long value) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : state().getAsJsonArray(key)) {
            // A matching entry needs the field present, since get(field) is read as a long.
            if (e.getAsJsonObject().get(field).getAsLong() == value) result.add(e.getAsJsonObject());
        }
        return result;
    }

    /**
     * Picks the item with the given text in the choice dialog showing and confirms it.
     */
    private static void choose(String item) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The item is chosen by its text's index in the dialog's items, so the order of the items
        // does not matter.
        dialog.setSelectedIndex(dialog.getItems().indexOf(item));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void j43ListWithCategoryFilterAndSearch() throws Exception {
        // The server is restarted before signing in, so the first visit already gets the added
        // news.
        moreNews();
        LActivity main = main(101, 1111);
        list(main, 1292, "Komunikat 7");
        // Search is offered from eleven elements: on the next visit, with the server's news saved.
        final ListView list = list(main, 1292, "Komunikat 7");
        // The SearchView is the toolbar item whose action view is one; if there are several, the
        // last is used.
        SearchView search = null;
        for (int i = 0; i < EventJobsTest.toolbar(main).size(); i++) {
            View view = EventJobsTest.toolbar(main).getItem(i).getActionView();
            if (view instanceof SearchView) search = (SearchView) view;
        }
        // The lower-case query still finds the capitalised name, so matching is case-insensitive.
        search.setQuery("przerwa", false);
        await(() -> names(list).equals(Arrays.asList("Przerwa w dostawie wody")));
        // Clearing the query brings back the full list of more than ten.
        search.setQuery("", false);
        await(() -> names(list).size() > 10);

        EventJobsTest.toolbar(main).performIdentifierAction(502, 0);
        choose("Remonty");
        // The filter leaves one element, and the subtitle names the chosen category.
        assertEquals(Arrays.asList("Remont klatek schodowych w bloku 5"), names(list));
        assertEquals("Remonty", main.getSupportActionBar().getSubtitle().toString());
        // The element's pager pages through the chosen category only.
        open(main, list, "Remont klatek schodowych w bloku 5");
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void j44ListElementPagerPhotoCalendarButtons() throws Exception {
        moreNews();
        LActivity main = main(101, 1111);
        // Another screen is opened first, so the title checked below must be set by the element's
        // screen.
        open(main, 1221, null);
        assertEquals("Godziny pracy administracji", main.getSupportActionBar().getTitle().toString());

        ListView list = list(main, 1292, "Komunikat 7");
        View page = open(main, list, "Komunikat 7");
        assertEquals("Aktualności", main.getSupportActionBar().getTitle().toString());
        assertEquals("Komunikat 7", main.getSupportActionBar().getSubtitle().toString());
        // Tapping the photo opens SOGalleryActivity with the element's image URL as an extra.
        page.findViewById(R.id.image).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(SOGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(MObjects.getListElement(107).getImageUrl(), gallery.getStringExtra("SOGalleryActivity.IMAGE_URL"));
        // The calendar action is offered for an element dated ahead.
        EventJobsTest.toolbar(main).performIdentifierAction(260, 0);
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals("Komunikat 7", calendar.getStringExtra("title"));
        // The calendar event begins at the element's event_date, in milliseconds.
        assertEquals(MObjects.getListElement(107).getEvent_date().getTime(), calendar.getLongExtra("beginTime", 0));

        main.onBackPressed();
        idle();
        // The list is looked up again after going back, because the fragment's views were made
        // anew.
        page = open(main, (ListView) main.findViewById(R.id.list), "Przerwa w dostawie wody");
        // The element's buttons are children of buttons_layout, so row() finds the button by its
        // text.
        EventJobsTest.row((ViewGroup) page.findViewById(R.id.buttons_layout), "Zgłoś usterkę").performClick();
        idle();
        assertNotNull(shown(main, "AddContactFragment"));
    }

    @Test
    public void galleryElementsOpenTheGalleryInsteadOfAPage() {
        LActivity main = main(101, 1111);
        ListView list = list(main, 1217, "Nowy plac zabaw");
        View row = EventJobsTest.row(list, "Nowy plac zabaw");
        // An element of this list opens the gallery straight from the row, with its name as the
        // subtitle, instead of a pager page.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(SOGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("Nowy plac zabaw", gallery.getStringExtra("SOGalleryActivity.SUBTITLE"));
    }

    @Test
    public void j45VoteTwiceTheSecondIsRefused() {
        LActivity main = main(101, 1111);
        View page = open(main, list(main, 1220, "Siłownia plenerowa"), "Siłownia plenerowa");
        final TextView rate = (TextView) page.findViewById(R.id.rate);
        rate.performClick();
        // The vote first asks for confirmation, and POSITIVE confirms it.
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> rate.getText().toString().equals(main.getString(R.string.project_voted_this)));
        // The server recorded one vote from this user, for element 21.
        assertEquals(1, state("votes", "appuser_id", 1).size());
        assertEquals(21, state("votes", "appuser_id", 1).get(0).get("list_element_id").getAsInt());

        rate.performClick();
        idle();
        // The second tap is refused on the device with a toast, and no second vote reaches the
        // server.
        assertEquals(main.getString(R.string.toast_voting_already_voted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, state("votes", "appuser_id", 1).size());
    }

    @Test
    public void aVoteTheServerAlreadyHasIsRefusedAndShownAsGiven() {
        // The owner of flat 201 voted for element 22 on another device.
        final LActivity main = main(201, 4444);
        View page = open(main, list(main, 1220, "Ławki i kosze na alejkach"), "Ławki i kosze na alejkach");
        final TextView rate = (TextView) page.findViewById(R.id.rate);
        rate.performClick();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The server refuses the vote, and the app still shows the vote as given and explains this
        // in the toast.
        await(() -> rate.getText().toString().equals(main.getString(R.string.project_voted_this)));
        assertEquals(main.getString(R.string.toast_voting_already_voted), ShadowToast.getTextOfLatestToast());
        // The server still holds just the earlier vote of this user.
        assertEquals(1, state("votes", "appuser_id", 4).size());
    }

    @Test
    public void j46RateAndCommentKeptLocallyWhenOffline() {
        LActivity main = main(101, 1111);
        View page = open(main, list(main, 1219, "Wynajem świetlicy"), "Wynajem świetlicy");
        // In this list, rating opens WMAddNoteActivity, which takes a score and a comment.
        page.findViewById(R.id.rate).performClick();
        WMAddNoteActivity note = (WMAddNoteActivity) next(main);
        ((CustomRatingBar) note.findViewById(R.id.ratingBar)).setScore(4);
        ((EditText) note.findViewById(R.id.comment)).setText("Polecam, sala zadbana.");
        note.findViewById(R.id.button_add_comment).performClick();
        // The note screen finishes once the comment has been handled, so waiting on that avoids
        // polling the server.
        await(note::isFinishing);
        List<JsonObject> mine = state("comments", "appuser_id", 1);
        assertEquals(1, mine.size());
        assertEquals("Polecam, sala zadbana.", mine.get(0).get("text").getAsString());
        // The stars set on the bar become the comment's score on the server.
        assertEquals(4, mine.get(0).get("score").getAsInt());

        // Offline: the edited comment is kept on the device.
        System.setProperty("pl.wm.server.url", "http://127.0.0.1:9/");
        page.findViewById(R.id.rate).performClick();
        note = (WMAddNoteActivity) next(main);
        ((EditText) note.findViewById(R.id.comment)).setText("Brakuje rzutnika.");
        note.findViewById(R.id.button_add_comment).performClick();
        await(note::isFinishing);
        List<local_comments> queued = UserDatabaseObjects.getComments();
        // Nothing could be sent, so the edited comment sits in the local queue as the only entry.
        assertEquals(1, queued.size());
        assertEquals("Brakuje rzutnika.", queued.get(0).getText());
    }

    @Test
    public void j46DraggingPastTheLastStarGivesFiveStars() {
        LActivity main = main(101, 1111);
        open(main, list(main, 1219, "Wynajem świetlicy"), "Wynajem świetlicy").findViewById(R.id.rate).performClick();
        CustomRatingBar bar = (CustomRatingBar) next(main).findViewById(R.id.ratingBar);
        long now = SystemClock.uptimeMillis();
        // Both events share one down time; the move goes 60 px past the right edge of the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, bar.getWidth() + 60, 1, 0));
        // The score stops at the last star, so a drag past the end gives exactly five.
        assertEquals(5, bar.getScore(), 0);
    }

    @Test
    public void anOpenElementGoneFromNewerDataSurvivesATurnOfTheScreen() throws Exception {
        // The server's newer content database no longer has element 51.
        File newer = contentCopy();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(newer.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The row is deleted and the database closed before the restart, so the server serves a
        // complete file.
        db.execSQL("DELETE FROM LISTS_ELEMENTS WHERE ID = ?", new Object[]{51});
        db.close();
        // The JSON data is left as it is; only the content database changes.
        restartServer(data -> { }, newer);

        signIn(101, 1111);
        // A controller is kept, so the activity can be recreated as on a turn of the screen.
        ActivityController<LActivity> screen = Robolectric.buildActivity(LActivity.class).setup();
        open(screen.get(), list(screen.get(), 1218, "Termomodernizacja bloku 3"), "Termomodernizacja bloku 3");
        // Confirming the database dialog installs the server's newer content database while the
        // element's page is open.
        dialog(text(R.string.dialog_database_title)).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> text(R.string.dialog_database_success).equals(ShadowToast.getTextOfLatestToast()));
        // The screen turns: the open page is made again from its element id.
        LActivity turned = screen.recreate().get();
        idle();
        // The pager fragment is shown again although its element is gone from the newer data.
        assertNotNull(shown(turned, "WMListElementPagerFragment"));
    }

    @Test
    public void j47QueuedCommentsSentAtStart() {
        signIn(101, 1111);
        // A comment kept offline, as the note screen keeps it.
        UserDatabaseObjects.addComment(new local_comments(new comments(UserDatabaseObjects.getLowestId() - 1, "list_element", 61L, 1L,
                new Date(), new Date(), "Jan Kowalski", "Wynajem świetlicy", "Brakuje rzutnika.", 3, 0)));
        // Calling Application.onCreate again runs the start-up work that sends the queued
        // comments.
        RuntimeEnvironment.getApplication().onCreate();
        // The queue empties once its comments have been sent.
        await(() -> UserDatabaseObjects.getComments().isEmpty());
        assertEquals("Brakuje rzutnika.", state("comments", "appuser_id", 1).get(0).get("text").getAsString());
        // After sending, the app holds the comment as the user's own for element 61.
        assertEquals("Brakuje rzutnika.", CustomMObjects.getUserComment("list_element", 61).getText());
    }
}
