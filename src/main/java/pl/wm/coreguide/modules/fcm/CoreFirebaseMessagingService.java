/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. For a data message,
 * onMessageReceived stores its three notification_* values and wraps the map in MDataNotification.
 * It may then post a notification that opens the activity the application chooses, and it asks an
 * SOApplication to refresh its lists. Last, it acknowledges the push through MConnection when the
 * message id is non-zero. A message carrying only a notification body instead opens FCMActivity
 * with that text. Both paths post to one high-importance channel, which is created on Android O
 * and later.
 */
package pl.wm.coreguide.modules.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import pl.wm.coreguide.R;
import pl.wm.coreguide.SOApplication;
import pl.wm.coreguide.activities.MainActivity;
import pl.wm.coreguide.modules.push.FCMActivity;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.fcm.FCMMessage;
import pl.wm.mobilneapi.util.Log;

public class CoreFirebaseMessagingService
    extends FirebaseMessagingService
{
    /**
     * Prefix of the channel id; it is read once when the class initialises, so changing it later
     * does not change the channel.
     */
    public static String APP_NAME = "EXAMPLEAPP";

    private static final String BASE_ID = "_NOTIFICATION_CHANNEL";
    
    private static final String NOTIFICATION_CHANNEL_ID = CoreFirebaseMessagingService.APP_NAME + BASE_ID;
    
    /**
     * The device's default notification sound, used both by the channel on Android O and later and
     * by the builders below.
     */
    private Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    private int colorRes = R.color.colorAccent;

    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_ITEM_ID = "notification_item_id";
    public static final String NOTIFICATION_TYPE = "notification_type";
    
    /**
     * These three fields are instance state shared between onMessageReceived and
     * sendNotification(MDataNotification), so onMessageReceived must assign them before it sends.
     */
    private String notificationId;
    
    private String notificationItemId;
    
    private String notificationType;
    
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);
        
        Map<String, String> data = remoteMessage.getData();
        
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        
        // Stays 0 for notification-only messages, so only data messages are acknowledged through
        // commitPush.
        long id = 0L;

        Log.d("tokenFCM", "onMessageReceived");
        // The data payload wins. The notification payload is used only when data is empty (Firebase
        // gives an empty map, never null, for a notification-only message).
        if(data != null && !data.isEmpty())
        {
            notificationId = data.get(NOTIFICATION_ID);
            notificationItemId = data.get(NOTIFICATION_ITEM_ID);
            notificationType = data.get(NOTIFICATION_TYPE);

            // Payload keys that are missing simply become null fields of the message; isValid then
            // decides whether it is shown.
            MDataNotification message = new MDataNotification(data);
            sendNotification(message);
            id = message.getId();

            // Open task and report lists reload; they touch views, so this runs on the main thread.
            if(getApplication() instanceof SOApplication)
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((SOApplication) getApplication()).refreshLists();
                    }
                });
            }
        }
        else if(notification != null && notification.getBody() != null)
        {
            sendNotification(notification);
        }

        if(id != 0)
        {
            MConnection.get().commitPush(id);
        }
    }
    
    /**
     * Shows a notification-only message: its body is both the text and the extra handed to
     * FCMActivity.
     */
    @SuppressWarnings("deprecation")
    private void sendNotification(RemoteMessage.Notification notification)
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(getApplicationContext(), FCMActivity.class);
        intent.putExtra("FcmMessage", notification.getBody());
        intent.putExtra("layout_id", R.layout.activity_gcm);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        
        // Request code 0 with UPDATE_CURRENT means every such notification shares one pending
        // intent, and each new message overwrites its body extra, so tapping an older notification
        // opens the newest text.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Channels exist only from Android O, and creating one whose id already exists keeps its
        // earlier sound, light and vibration settings, so these lines take effect only the first
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            AudioAttributes audioAttributes = (new AudioAttributes.Builder())
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(getString(R.string.app_name));
            notificationChannel.enableLights(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationChannel.setLightColor(ContextCompat.getColor(this, colorRes));
            // The pattern reads as wait 0 ms, vibrate 1000, pause 500, vibrate 1000.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(defaultSoundUri, audioAttributes);

            if (notificationManager != null)
            {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_small)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_small))
                .setColor(ContextCompat.getColor(this, colorRes))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent);

        if (notificationManager != null)
        {
            notificationManager.notify(notification.hashCode(), notificationBuilder.build());
        }
    }
    
    /**
     * Shows a data message; nothing is posted when the message is null or fails isValid.
     */
    @SuppressWarnings("deprecation")
    private void sendNotification(MDataNotification message)
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if(message != null && message.isValid())
        {
            // Defaults to MainActivity unless the application is an SOApplication, which then
            // picks the target activity.
            Class activityToPass = MainActivity.class;

            if(getApplication() instanceof SOApplication)
            {
                activityToPass = ((SOApplication) getApplication()).getClassToIntent();
            }

            Intent intent = new Intent(getApplicationContext(), activityToPass);
            intent.putExtra(NOTIFICATION_ID, notificationId);
            intent.putExtra(NOTIFICATION_ITEM_ID, notificationItemId);
            intent.putExtra(NOTIFICATION_TYPE, notificationType);
            // The whole message travels as an extra, so FCMMessage must be Serializable or
            // Parcelable for putExtra to accept it.
            intent.putExtra("FcmMessage", message);
            intent.putExtra("layout_id", R.layout.activity_gcm);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);

            // The request code is the message id, so notifications for different ids keep their
            // own extras, while a repeat of the same id updates the existing pending intent.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), message.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            int badges = message.getBadgeCount();

            // Only a positive count is applied; a zero or negative badge leaves the launcher badge
            // as it was.
            if (badges > 0)
            {
                ShortcutBadger.applyCount(this, badges);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                AudioAttributes audioAttributes = (new AudioAttributes.Builder())
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build();

                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(getString(R.string.app_name));
                notificationChannel.enableLights(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // Unlike the notification-only path, this channel also allows launcher badges, but
                // it shares that path's channel id, so whichever path creates the channel first
                // fixes the setting.
                notificationChannel.setShowBadge(true);
                notificationChannel.setLightColor(ContextCompat.getColor(this, colorRes));
                notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                notificationChannel.enableVibration(true);
                notificationChannel.setSound(defaultSoundUri, audioAttributes);

                if (notificationManager != null)
                {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_small)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setColor(ContextCompat.getColor(this, colorRes))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(message.getMessage())
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(contentIntent);

            if (notificationManager != null)
            {
                // Posting under the message id makes a later message with the same id replace this
                // notification.
                notificationManager.notify(message.getId(), notificationBuilder.build());
            }
        }
    }
    
    /**
     * Copies payload entries into FCMMessage's fields; the notification_item_id key, not
     * notification_id, becomes the message id.
     */
    protected class MDataNotification extends FCMMessage
    {
        public MDataNotification(Map<String, String> data)
        {
            super.id = data.get("notification_item_id");
            super.image = data.get("image");
            super.message = data.get("body");
            super.url = data.get("url");
            super.title = data.get("title");
            super.badge = data.get("badge");
        }
    }
}
