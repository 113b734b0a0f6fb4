/*
 * Posts the notification for one event program alarm. The library calls doWakefulWork with the
 * alarm's intent while holding a wake lock. showAlertAlarm takes the event id from the intent
 * action and loads the event through MObjects. It then builds a notification showing the event's
 * name and time, and tapping it opens WMEventProgramActivity with the id as an extra.
 */
package pl.wm.coreguide.modules.events.program.alert;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.coreguide.modules.events.program.WMEventProgramActivity;
import pl.wm.database.events_program;
import pl.wm.mobilneapi.data.MObjects;

public class SOMenuService extends WakefulIntentService
{
    public SOMenuService()
    {
        super("SOMenuService");
    }
    
    @Override
    protected void doWakefulWork(Intent intent)
    {
        showAlertAlarm(intent);
    }
    
    private void showAlertAlarm(Intent intent)
    {
        NotificationManager mNotificationManager =
                (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resultIntent;

        resultIntent = new Intent(this, WMEventProgramActivity.class);
        
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is required to start an activity from a service, and CLEAR_TOP reuses an open
        // WMEventProgramActivity instead of stacking another.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // The event id is carried in the action as "id://<id>"
        Long id = Long.parseLong(intent.getAction().replace("id://", ""));
        
        resultIntent.putExtra("WMEventActivity.OBJECT", id);

        // The event id is the request code, so each event keeps its own pending intent, and
        // CANCEL_CURRENT replaces an older one that carries the same id.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, id.intValue(), resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        events_program eventProgram = MObjects.getEventProgram(id);
        
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setColor(getResources().getColor(R.color.toolbar_color))
                        .setSmallIcon(R.drawable.ic_small)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(eventProgram.getName())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(eventProgram.getName()))
                        .setContentText(eventProgram.getTimeString(true, eventProgram.isToday()))
                        .setDefaults(SODeviceSettings.getInstance().getNotificationDefaults());

        mBuilder.setContentIntent(resultPendingIntent);
        Notification noti = mBuilder.build();
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        // Posting under the event id replaces an earlier notification for the same event instead
        // of adding a second one.
        mNotificationManager.notify(id.intValue(), noti);
        
    }
}
