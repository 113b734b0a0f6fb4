/*
 * Stand-in for the com.commonsware cwac-wakeful library, which no registry serves: an
 * IntentService that keeps the CPU awake (a partial wake lock) while its work runs. Written from
 * the calls in pl.wm.coreguide.modules.events.program.alert (SOMenuService, SOMenuListener,
 * SOAlertMenuManager, whose alarms start the service directly).
 */
package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Every start takes one count on a shared partial wake lock, and each intent gives it back when
 * doWakefulWork returns. sendWakefulWork takes the count before it starts the service, so the
 * device can't sleep in between; a start that came another way (an alarm's PendingIntent) takes it
 * on arrival.
 */
public abstract class WakefulIntentService extends IntentService {

    /** Marks an intent whose wake lock count sendWakefulWork has already taken. */
    private static final String EXTRA_LOCK_TAKEN = "com.commonsware.cwac.wakeful.LOCK_TAKEN";
    private static PowerManager.WakeLock lock;

    /** Implemented by whoever schedules the alarms that lead to the service. */
    public interface AlarmListener {
        void scheduleAlarms(AlarmManager alarmManager, PendingIntent pendingIntent, Context context);

        void sendWakefulWork(Context context);

        long getMaxAge(Context context);
    }

    public WakefulIntentService(String name) {
        super(name);
    }

    /** Runs with the wake lock held. */
    protected abstract void doWakefulWork(Intent intent);

    /** Takes the wake lock and starts the given service with a plain intent. */
    public static void sendWakefulWork(Context context, Class<?> serviceClass) {
        getLock(context).acquire();
        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_LOCK_TAKEN, true));
    }

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lock == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakefulIntentService:work");
            lock.setReferenceCounted(true);
        }
        return lock;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !intent.getBooleanExtra(EXTRA_LOCK_TAKEN, false)) {
            getLock(this).acquire();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock wakeLock = getLock(this);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
