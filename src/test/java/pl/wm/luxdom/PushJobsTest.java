/*
 * Exercises push handling, with results checked through Robolectric's NotificationManager shadow
 * and the server's push_registrations and push_commits. Token registration runs through
 * MConnection.registerGCM. Messages reach CoreFirebaseMessagingService. push() delivers data as
 * Firebase would: it calls onMessageReceived on its own thread, joins it, and then finds the
 * notification under the id in notification_item_id. tap() replays a notification's saved intent
 * into an already set-up LActivity with newIntent and waits for ContactInfoFragment, which shows
 * both reports and tasks. Server effects such as commits and list reloads happen asynchronously,
 * so they are awaited and not asserted straight away.
 */
package pl.wm.luxdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.coreguide.modules.fcm.CoreFirebaseMessagingService;
import pl.wm.coreguide.modules.push.FCMActivity;
import pl.wm.luxdom.modules.contact.ContactInfoFragment;
import pl.wm.luxdom.modules.tasking.list.ListTaskFragment;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;
import pl.wm.mobilneapi.network.fcm.MDeviceSettings;

/**
 * J15: the push token goes to the server with the push switch and categories. J16: a data push
 * shows a notification and is committed; J17: tapping it opens the report or task it names. J18:
 * a notification-only push shows its body. J20: an open task list reloads when a push arrives.
 */
public class PushJobsTest extends AppHarness {

    /**
     * The application supplies the package name and the app_id resource that the registration is
     * compared against.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        // A missing field gives null, so an assertEquals fails on the value instead of throwing
        // inside the helper.
        return e == null ? null : e.getAsString();
    }

    /**
     * Delivers a data push as Firebase does: to the declared messaging service, on a worker thread.
     */
    private static Notification push(Map<String, String> data) throws InterruptedException {
        // One service instance is created with Robolectric's lifecycle and handed to the worker
        // thread.
        final CoreFirebaseMessagingService service = Robolectric.setupService(CoreFirebaseMessagingService.class);
        // Only the data map matters to the service; the builder's target string is just its
        // required argument.
        final RemoteMessage message = new RemoteMessage.Builder("100000000000@fcm.googleapis.com").setData(data).build();
        Thread firebase = new Thread(new Runnable() {
            @Override
            public void run() {
                // Running the handler off the main thread, as Firebase does, surfaces any work
                // that must happen on the main thread.
                service.onMessageReceived(message);
            }
        });
        firebase.start();
        // join guarantees the notification is posted before it is looked up, but work the handler
        // passes to other threads is not awaited here.
        firebase.join();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // This relies on the service posting under the numeric item id; with "1" it reads
        // notification 1. A non-numeric id throws NumberFormatException, and a missing
        // notification gives null.
        return shadowOf(notifications).getNotification(Integer.parseInt(data.get("notification_item_id")));
    }

    private static Map<String, String> data(String itemId, String type, String body) {
        Map<String, String> data = new HashMap<>();
        // notification_id stays fixed at 77 while the item id varies, which lets the commit test
        // tell the two apart.
        data.put("notification_id", "77");
        data.put("notification_item_id", itemId);
        // With a null type the key is left out entirely, as the task push does.
        if (type != null) data.put("notification_type", type);
        data.put("title", "Luxdom");
        data.put("body", body);
        return data;
    }

    /**
     * Taps the notification: Android hands its intent to the running main screen.
     */
    private static ContactInfoFragment tap(ActivityController<LActivity> main, Notification notification) {
        // The saved intent is what the PendingIntent would deliver; checking that its target is
        // LActivity makes sure the tap goes to the running main screen.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LActivity.class.getName(), intent.getComponent().getClassName());
        // newIntent delivers the intent to the existing activity instead of starting another one.
        main.newIntent(intent);
        await(() -> shown(main.get(), null) instanceof ContactInfoFragment);
        return (ContactInfoFragment) shown(main.get(), null);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void theTokenIsRegisteredWithThePushSwitchAndCategories() {
        signIn(101, 1111);
        SODeviceSettings settings = SODeviceSettings.getInstance();
        // Push is switched off first, so the registration must carry active "0".
        settings.setPushEnable(false);
        // Firebase has handed the app a token; the app sends it as at every start.
        MConnection.get().registerGCM("token-1", settings.isPushEnable(), settings.getCategories());
        await(() -> state().getAsJsonArray("push_registrations").size() == 1);

        JsonObject registration = state().getAsJsonArray("push_registrations").get(0).getAsJsonObject();
        assertEquals("token-1", str(registration, "registrationId"));
        assertEquals("0", str(registration, "active"));
        // The categories go as one comma-joined string of the settings' values.
        assertEquals("1,2,3", str(registration, "categories"));
        assertEquals("android", str(registration, "type"));
        assertEquals(app.getPackageName(), str(registration, "application"));
        assertEquals(Integer.toString(app.getResources().getInteger(R.integer.app_id)), str(registration, "appId"));
        assertEquals(MDeviceSettings.getInstance().getDeviceIdentifier(), str(registration, "uid"));
        // user_id "1" is the user behind flat 101.
        assertEquals("1", str(registration, "user_id"));
    }

    @Test
    public void aDataPushShowsANotificationIsCommittedAndOpensItsReport() throws Exception {
        // 9001 with code 2222 is the manager account, which sees every report.
        signIn(9001, 2222);
        ActivityController<LActivity> main = Robolectric.buildActivity(LActivity.class).setup();

        // A launcher able to show badges must be in place before the push, or the "badge" value
        // has nowhere to show.
        BadgeJobsTest.installLauncher();
        Map<String, String> data = data("1", "report", "Nowe zgłoszenie w budynku");
        data.put("badge", "4");
        Notification shown = push(data);
        assertEquals("Nowe zgłoszenie w budynku", shadowOf(shown).getContentText());
        assertEquals(4, BadgeJobsTest.launcherBadge());
        // The commit is sent asynchronously. Its id is the item id "1", not the notification_id
        // "77".
        await(() -> state().getAsJsonArray("push_commits").size() == 1);
        assertEquals("1", str(state().getAsJsonArray("push_commits").get(0).getAsJsonObject(), "id"));

        // Item 1 of type report opens report 1's details.
        ContactInfoFragment report = tap(main, shown);
        assertEquals("1", text(report, R.id.task_id));
        assertEquals("Cieknie kran w łazience, woda kapie także w nocy.", text(report, R.id.task_description));
    }

    @Test
    public void aNotificationOnlyPushShowsItsBodyAndOpensTheMessageScreen() {
        // Firebase's own wire form of a push with a notification payload and no data.
        Bundle wire = new Bundle();
        // These two keys give the message a notification part carrying only a body, with no data
        // map.
        wire.putString("gcm.n.e", "1");
        wire.putString("gcm.n.body", "Jutro przerwa w dostawie wody");
        // Unlike push(), this runs on the test thread, and with no item id the notification is
        // found by listing all of them.
        Robolectric.setupService(CoreFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(wire));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Jutro przerwa w dostawie wody", shadowOf(shown).getContentText());
        // A notification-only push opens FCMActivity, not the main screen.
        assertEquals(FCMActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aPushReloadsTheOpenTaskListAndOpensTheTaskItNames() throws Exception {
        signIn(9001, 2222);
        ActivityController<LActivity> main = Robolectric.buildActivity(LActivity.class).setup();
        // The database dialog shown at start for this account is declined with its negative
        // button, so the list can be opened.
        DatabaseUpdateJobsTest.awaitDialog(R.string.dialog_database_title).getActionButton(DialogAction.NEGATIVE).performClick();
        // Menu id 1249 opens the task list, checked by the instanceof below.
        Fragment list = open(main.get(), 1249L, null);
        assertTrue(list instanceof ListTaskFragment);
        RecyclerView recycler = list.getView().findViewById(R.id.recycler);
        // Three tasks are seeded, and the adapter is set asynchronously.
        await(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 3);

        // A new task reaches the server; the list learns of it from the push.
        final boolean[] sent = new boolean[1];
        // Four null file slots mean a task without photos. The server assigns the id, which is
        // then found by the task's content.
        MConnection.get().sendTask(10, 3, -1, "Koszenie", "Skosić trawnik przed blokiem", "2025-07-01", new File[4], new MBaseCallback<MBase>() {
            @Override
            protected void onMSuccess(MBase data) {
                sent[0] = true;
            }

            @Override
            public void onMError(String message) {
            }
        });
        await(() -> sent[0]);
        String id = null;
        for (JsonElement task : state().getAsJsonArray("tasks")) {
            if ("Skosić trawnik przed blokiem".equals(str(task.getAsJsonObject(), "content"))) id = str(task.getAsJsonObject(), "id");
        }
        // The send alone does not reload the open list: it still shows three rows.
        assertEquals(3, recycler.getAdapter().getItemCount());

        // With no type, the push names the new task by its id.
        Notification shown = push(data(id, null, "Nowe zadanie"));
        // Only the push makes the open list reload, to four rows.
        await(() -> recycler.getAdapter().getItemCount() == 4);

        ContactInfoFragment task = tap(main, shown);
        assertEquals(id, text(task, R.id.task_id));
        // The send_notification control offered for reports is hidden for a task.
        assertEquals(View.GONE, task.getView().findViewById(R.id.send_notification).getVisibility());
    }
}
