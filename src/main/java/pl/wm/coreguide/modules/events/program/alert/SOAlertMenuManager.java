/*
 * Keeps one wake-up alarm per favourite event program item. update cancels an alarm for every
 * known event. Then, if alarm notifications are enabled, it sets each favourite's alarm at its
 * start minus a lead time taken from a resource array. Both passes build their intents through
 * getPendingIntents, so a cancel meets the alarm set earlier for the same event, and each alarm
 * starts SOMenuService.
 */
package pl.wm.coreguide.modules.events.program.alert;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.StaticPreferences;
import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.database.events_program;
import pl.wm.localdatabase.favourites;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.MObjects;

public class SOAlertMenuManager
{
    
    public static SOAlertMenuManager instance = new SOAlertMenuManager();
    
    public static SOAlertMenuManager get()
    {
        return instance;
    }
    
    public void update(Context context)
    {
        // Cancelling runs before the enabled check, so turning alerts off and calling update
        // clears every alarm already set.
        cancelAllAlarms(context);
        
        if(SODeviceSettings.getInstance().isAlarmNotificationEnable())
        {
            List<events_program> selectedProgram = getFavouriteEvents();
            
            List<PendingIntent> pendingIntents = getPendingIntents(context, selectedProgram);
            
            LinkedHashMap<String, Long> timeMap = ArrayToHashMap.getHashMap(context, R.array.time_before_alarm);
            
            StaticPreferences.init(context);
            
            // The stored setting is a position in the resource array, clamped to its last entry:
            // with three entries and a stored 5, the third entry's value becomes the lead time
            // subtracted from each start.
            long timeBefore = timeMap.get(timeMap.keySet().toArray()[Math.min(timeMap.size()-1, SODeviceSettings.getInstance().getAlarmNotificationsTime())]);
            
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            for(int i = 0; i < selectedProgram.size(); i++)
            {
                events_program single_program = selectedProgram.get(i);
                
                // Alarms whose trigger time is already past are skipped, so an event starting
                // sooner than the lead time gets no alarm at all.
                if(System.currentTimeMillis() < (single_program.getTime_from().getTime() - timeBefore))
                {
                    // Index i matches between the two lists because getPendingIntents walked
                    // selectedProgram in the same order.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, single_program.getTime_from().getTime() - timeBefore, pendingIntents.get(i));
                    Log.d("alarm", "alarm " + (i+1) + " " + new Date(single_program.getTime_from().getTime() - timeBefore));
                }
            }
        }
    }
    
    /**
     * Maps each favourite stored under "events_program" to its item id and asks MObjects for those
     * events.
     */
    private List<events_program> getFavouriteEvents()
    {
        List<favourites> localdb = UserDatabaseObjects.getAllFavourites("events_program");
        
        ArrayList<Long> ids = new ArrayList<Long>();
        
        for(favourites single : localdb)
        {
            ids.add(single.getItem_id());
        }
        
        return MObjects.getEventProgramIn(ids);
    }
    
    private void cancelAllAlarms(Context context)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Built over every event, not only favourites, so alarms of events since removed from
        // favourites are cancelled too.
        List<PendingIntent> pendingIntents = getAllPendingIntents(context);
        
        for(PendingIntent pi : pendingIntents)
        {
            try
            {
                alarmManager.cancel(pi);
            } catch(Exception e)
            {
            }
        }
    }
    
    private List<PendingIntent> getPendingIntents(Context context, List<events_program> selectedProgram)
    {
        List<PendingIntent> pendingIntents = new ArrayList<PendingIntent>();
        
        for(int i = 0; i < selectedProgram.size(); i++)
        {
            Intent intent = new Intent(context, SOMenuService.class);
            // SOMenuService reads the id back from the action, and putting the id in the data URI
            // as well makes intents for different events compare unequal.
            intent.setAction("id://" + selectedProgram.get(i).getId());
            intent.setData(Uri.parse("id://" + selectedProgram.get(i).getId()));
            // FLAG_UPDATE_CURRENT reuses a matching pending intent, with the item id as request
            // code, so the cancel over all items meets the alarm set for the same favourite.
            PendingIntent pendingIntent = PendingIntent.getService(context, selectedProgram.get(i).getId().intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntents.add(pendingIntent);
        }
        
        return pendingIntents;
    }
    
    private List<PendingIntent> getAllPendingIntents(Context context)
    {
        return getPendingIntents(context, MObjects.getAllEventProgram());
    }
    
    
}
