/*
 * Parses a string-array resource into a map from label to long, kept in the array's order so
 * callers can also pick an entry by its position.
 */
package pl.wm.coreguide.modules.events.program.alert;

import android.content.Context;

import java.util.LinkedHashMap;

public class ArrayToHashMap
{
    
    // Each array entry has the form "label|value"
    public static LinkedHashMap<String, Long> getHashMap(Context context, int res)
    {
        String[] strings = context.getResources().getStringArray(res);
        LinkedHashMap<String, Long> linkedHashMap = new LinkedHashMap<String, Long>();
        for(String string : strings)
        {
            // Only the first bar splits, so "a|15" maps "a" to 15.
            int indexOfSplit = string.indexOf("|");
            linkedHashMap.put(string.substring(0, indexOfSplit), Long.parseLong(string.substring(indexOfSplit+1)));
        }
        
        return linkedHashMap;
    }
}
