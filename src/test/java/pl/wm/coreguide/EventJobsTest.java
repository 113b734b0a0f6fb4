/*
 * Robolectric tests that sign in as a resident, open screens from the main activity's menu and
 * check three things: the events list, an event's programme with its favourites, and the alarm and
 * notification set up for a favourite programme item. Each test starts from main(), which signs in
 * before launching LActivity, so the screen opens as that user. The tests drive the UI with clicks
 * and run posted work by idling the main looper. They then check started intents, the action bar,
 * the favourites store and the shadowed AlarmManager and NotificationManager. The h2000dp
 * qualifier gives a tall screen, so more list rows are laid out as children, and those are the
 * only rows row() can find.
 */
package pl.wm.coreguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pl.wm.coreguide.modules.events.program.WMEventProgramActivity;
import pl.wm.coreguide.modules.events.program.alert.SOMenuService;
import pl.wm.luxdom.AppHarness;
import pl.wm.luxdom.LActivity;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.MObjects;

/**
 * J40-J42: events, their programme with favourites, and the reminder before a favourite item.
 */
@Config(qualifiers = "h2000dp")
public class EventJobsTest extends AppHarness {

    /**
     * Signs in as the owner of flat 101 and opens the main screen.
     */
    private LActivity main() {
        signIn(101, 1111);
        return launch(LActivity.class);
    }

    /**
     * The toolbar's menu, where the screens put their actions.
     */
    static Menu toolbar(LActivity main) {
        // performIdentifierAction on this menu fires a screen's action as if it had been tapped,
        // so tests need no toolbar view lookup.
        return ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getMenu();
    }

    /**
     * The shown row of the list (a list view, or a recycler view) holding the given text.
     */
    static View row(ViewGroup list, String text) {
        // Only rows that are laid out are searched, so a row scrolled off screen is not found.
        // texts() gives a list, and contains needs an equal entry, so the whole text must match,
        // not a substring.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // The message lists every text of the group, to show what was on screen when the match
        // failed.
        throw new AssertionError(text + " not in " + texts(list));
    }

    @Test
    public void j40EventsListOpenCalendarMap() {
        LActivity main = main();
        open(main, 1206, null);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        // The content database's current events, then the one the server adds.
        await(() -> texts(list).contains("Dzień sąsiada"));
        // The server's event shows last, so by now the list is complete and can be read once.
        List<String> shown = texts(list);
        assertTrue(shown.contains("Festyn osiedlowy"));
        assertFalse(shown.contains("Wiosenne sprzątanie osiedla"));

        // The place area of the row starts a map intent whose query is the place name URL-encoded,
        // with the space becoming %20.
        row(list, "Festyn osiedlowy").findViewById(R.id.place_layout).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals("geo:0,0?q=Boisko%20osiedlowe", map.getDataString());

        row(list, "Festyn osiedlowy").performClick();
        // Idling runs the posted fragment transaction before the subtitle is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Festyn osiedlowy", main.getSupportActionBar().getSubtitle().toString());
        // In the event's detail, the calendar area starts an ACTION_EDIT intent whose "title"
        // extra is the event name.
        main.findViewById(R.id.calendar_layout).performClick();
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Festyn osiedlowy", calendar.getStringExtra("title"));
    }

    @Test
    public void j41ProgrammeWithFavourites() {
        LActivity main = main();
        open(main, 1208, null);
        // The programme of today's event; the toolbar action changes the event.
        assertEquals("Festyn osiedlowy", main.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) main.findViewById(R.id.list);
        // Tapping the star marks programme item 4 in the "events_program" favourites.
        row(list, "Turniej piłkarski").findViewById(R.id.favourite).performClick();
        assertTrue(UserDatabaseObjects.isFavourite("events_program", 4));
        toolbar(main).performIdentifierAction(512, 0);
        // The action shows a MaterialDialog of events; selecting index 1 and confirming switches
        // the programme shown.
        MaterialDialog events = (MaterialDialog) ShadowDialog.getLatestDialog();
        events.setSelectedIndex(1);
        events.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Walne zgromadzenie członków", main.getSupportActionBar().getTitle().toString());
        // The same list reference is checked again, so switching events must reuse the ListView
        // rather than replace it.
        assertTrue(texts(list).contains("Sprawozdanie zarządu"));

        open(main, 1209, null);
        // A new screen was opened, so its list has to be looked up again.
        list = (ListView) main.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        View row = row(list, "Turniej piłkarski");
        // This screen shows exactly one item, the one marked favourite above.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(row, list.getPositionForView(row), 0);
        WMEventProgramActivity item = (WMEventProgramActivity) next(main);
        final TextView hours = (TextView) item.findViewById(R.id.hours);
        // The item screen fills its hours text with a countdown later on, so the test waits rather
        // than reading it at once.
        await(() -> hours.getText().toString().contains("start za"));
        ((TextView) item.findViewById(R.id.favourite)).performClick();
        assertFalse(UserDatabaseObjects.isFavourite("events_program", 4));
        // With no favourite left, no reminder stays set.
        assertTrue(shadowOf((AlarmManager) item.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        // The item activity was started from main and is not owned by the harness, so it is closed
        // here.
        item.finish();
    }

    @Test
    public void j42ReminderBeforeAFavouriteItem() {
        LActivity main = main();
        open(main, 1208, null);
        ListView list = (ListView) main.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        row(list, "Turniej piłkarski").findViewById(R.id.favourite).performClick();

        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // Marking one favourite schedules exactly one alarm.
        assertEquals(1, scheduled.size());
        long start = MObjects.getEventProgram(4).getTime_from().getTime();
        // The first lead time of R.array.time_before_alarm: 15 minutes.
        assertEquals(start - 15 * 60 * 1000, scheduled.get(0).getTriggerAtMs());
        // The id of the favourite item travels in the action of the PendingIntent's intent.
        Intent work = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals("id://4", work.getAction());

        // The service is started with the saved intent, as the alarm would start it: flags 0 and
        // start id 1.
        Robolectric.buildService(SOMenuService.class, work).create().startCommand(0, 1);
        final NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service may post the notification later, so the test waits for it.
        await(() -> shadowOf(notifications).size() == 1);
        // The notification id is the item id, 4.
        Notification reminder = shadowOf(notifications).getNotification(4);
        assertEquals("Turniej piłkarski", reminder.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        // With the default of -1, a missing OBJECT extra would fail here instead of passing
        // unnoticed.
        assertEquals(4L, open.getLongExtra(WMEventProgramActivity.OBJECT, -1));
    }
}
