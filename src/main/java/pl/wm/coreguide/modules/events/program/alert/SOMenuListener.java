/*
 * Hooks SOMenuService into the wakeful alarm library: it schedules nothing itself and, when fired,
 * sends wakeful work to that service.
 */
package pl.wm.coreguide.modules.events.program.alert;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class SOMenuListener implements WakefulIntentService.AlarmListener
{
    
    @Override
    public void scheduleAlarms(AlarmManager alarmManager, PendingIntent pendingIntent, Context context)
    {
    
    }
    
    @Override
    public void sendWakefulWork(Context context)
    {
        WakefulIntentService.sendWakefulWork(context, SOMenuService.class);
    }
    
    @Override
    public long getMaxAge(Context context)
    {
        // Seven days in milliseconds, 604,800,000, which still fits in an int.
        return 7 * 24 * 60 * 60 * 1000;
    }
}
