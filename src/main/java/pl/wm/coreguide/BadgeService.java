/*
 * Polls the server for badge counts every ten minutes and shows their sum on the launcher icon
 * through ShortcutBadger. A start command posts the polling runnable to a handler. Each run sends
 * a request and reposts itself, and the callback adds up the returned values. When the service is
 * destroyed it broadcasts a restart action and cancels pending runs.
 */
package pl.wm.coreguide;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBadge;
import pl.wm.mobilneapi.network.models.Badge;

public class BadgeService extends Service {

    /**
     * Created with no looper argument, so it runs posts on the thread that builds the service.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            MConnection.get().getBadge(getBadgeCallback());
            // 600000 ms is ten minutes. The repost follows straight after the request is sent, so
            // polling goes on whether that request succeeds or fails.
            handler.postDelayed(this, 600000);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Start the runnable immediately
        handler.post(runnable);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Intent broadcastIntent = new Intent("RestartBadgeService");
        sendBroadcast(broadcastIntent);

        // As a service lifecycle, when the service is destroyed we need to stop the runnable
        // from posting itself to the handler
        handler.removeCallbacks(runnable);
    }

    private MBaseCallback<MBadge> getBadgeCallback() {
        return new MBaseCallback<MBadge>() {
            @Override
            protected void onMSuccess(MBadge response) {
                int count = 0;
                List<Badge> badges = response.getBadges();

                // Values 2, 0 and 5 give a count of 7, and an empty list gives 0.
                for (Badge badge : badges) {
                    count += badge.getValue();
                }

                ShortcutBadger.applyCount(BadgeService.this, count);
            }
            @Override
            public void onMError(String error) {

            }
        };
    }
}
