/*
 * Builds and posts system notifications for push messages, and checks whether an intent carries a
 * valid one. The showNotification overloads chain into each other: the first sets the target to
 * FCMReceiverActivity, the second packs the message and layout id into an intent and
 * PendingIntent, and the last checks the message, builds the notification and posts it. The
 * message id serves as both the PendingIntent request code and the notification id, so messages
 * with the same id replace each other.
 */
package pl.wm.mobilneapi.network.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

public class MNotificationManager {

	/**
	 * Created eagerly as the single instance; it holds no state.
	 */
	private static MNotificationManager instance = new MNotificationManager();

	@NonNull
	public static MNotificationManager get() {
		return instance;
	}

	public void showNotification(FCMMessage message, Context context, int layoutId, int colorId, int resId, int largeIconRes, int defaults) {
		showNotification(message, context, layoutId, colorId, resId, largeIconRes, defaults, FCMReceiverActivity.class);
	}

	public void showNotification(FCMMessage message, Context context, int layoutId, int colorId, int resId, int largeIconRes, int defaults, Class<? extends Activity> className) {

		Intent intent = new Intent(context, className);
		intent.putExtra(FCMMessage.TAG, message);
		intent.putExtra(FCMReceiverActivity.KEY_LAYOUT, layoutId);

		// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
		// request code, so a repeated id opens the latest message.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, message.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		MNotificationManager.get().showNotification(message, context, layoutId, colorId, resId, largeIconRes, defaults, className, pendingIntent);
	}

	public void showNotification(FCMMessage message, Context context, int layoutId, int colorId, int resId, int largeIconRes, int defaults, Class<? extends Activity> className, PendingIntent pendingIntent) {

		// Null or invalid messages are dropped silently, before any resource is loaded.
		if (message == null || !message.isValid()) {
			return;
		}

		String msg = message.getMessage();

		Notification notification;
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
			.setColor(context.getResources().getColor(colorId))
			.setSmallIcon(resId)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconRes))
			.setAutoCancel(true)
			.setContentTitle(Html.fromHtml(message.getTitle()))
			.setDefaults(defaults)
			.setContentIntent(pendingIntent);

		// Without a text only the title is shown; HTML in the text becomes plain text in both the
		// expanded and the collapsed view.
		if (msg != null) {
			msg = Html.fromHtml(msg).toString();
			notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
			notificationBuilder.setContentText(msg);
		}

		notification = notificationBuilder.build();

		NotificationManager notificationManager =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Posting with the message id replaces any shown notification that has the same id; a
		// message with no id posts as 0.
		notificationManager.notify(message.getId(), notification);
	}

	public boolean isPushNotification(@Nullable Intent intent) {

		if (intent != null) {

			Parcelable parcelable = intent.getParcelableExtra(FCMMessage.TAG);
			// True only for an FCMMessage stored under TAG that has both a title and a text; a
			// null intent or another type gives false.
			if (parcelable != null && parcelable instanceof FCMMessage) {
				FCMMessage message = (FCMMessage) parcelable;
				return message.isValid();
			}
		}

		return false;
	}
}
