/*
 * Keeps queues of offline contacts and tasks in a private SharedPreferences file, each under its
 * own key as a JSON array whose entries are themselves JSON strings of single objects. Callers
 * must run initInstance once before getInstance, which otherwise returns null. Every add and
 * remove reads the whole array, changes it in memory and writes it back with apply. Clearing
 * stores an empty string, which the readers treat as an empty list.
 */
package pl.wm.luxdom.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pl.wm.luxdom.modules.contact.OfflineContact;
import pl.wm.luxdom.modules.tasking.adding.OfflineTask;

public class OfflinePreferences {

    /**
     * Set only by initInstance; a later call replaces it with a new wrapper over the same file.
     */
    private static OfflinePreferences instance;

    private SharedPreferences preferences;

    public static final String FILENAME = "OfflinePreferences";

    /**
     * Keys carry FILENAME as a prefix, e.g. "OfflinePreferences.KEY_CONTACT_ARRAY".
     */
    public static final String KEY_CONTACT_ARRAY = FILENAME + ".KEY_CONTACT_ARRAY";
    public static final String KEY_TASK_ARRAY = FILENAME + ".KEY_TASK_ARRAY";

    public static OfflinePreferences getInstance() {
        return instance;
    }

    //region Initialize

    public static void initInstance(Context context) {
        instance = new OfflinePreferences(context);
    }

    private OfflinePreferences(Context context) {
        preferences = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    //endregion

    //region Contact

    public void setOfflineContact(OfflineContact contact){
        String s = preferences.getString(KEY_CONTACT_ARRAY, "");
        ArrayList<String> arr = new ArrayList<>();
        // An absent or cleared key yields "", so the new entry starts a fresh list instead of an
        // empty string being parsed.
        if(!s.isEmpty()) arr = FragmentCreator.getObjectFromJson(s, new TypeToken<ArrayList<String>>(){});
        // The contact is stored as its own JSON string inside the outer array, so the saved value
        // is JSON of a list of JSON strings.
        arr.add(FragmentCreator.getJsonFromObject(contact));
        preferences.edit()
                .putString(KEY_CONTACT_ARRAY, FragmentCreator.getJsonFromObject(arr))
                .apply();
    }

    public ArrayList<OfflineContact> getOfflineContacts(){
        String s = preferences.getString(KEY_CONTACT_ARRAY, "");
        ArrayList<String> arr = new ArrayList<>();
        if(!s.isEmpty()) arr = FragmentCreator.getObjectFromJson(s, new TypeToken<ArrayList<String>>(){});
        ArrayList<OfflineContact> toPass = new ArrayList<>();
        // Each stored string is decoded separately into an OfflineContact in stored order; with no
        // entries the result is an empty list, not null.
        for(String json: arr){
            toPass.add(FragmentCreator.getObjectFromJson(json, new TypeToken<OfflineContact>(){}));
        }
        return toPass;
    }

    public void clearOfflineContacts(){
        // An empty string rather than an empty array, which getOfflineContacts and removeEntry
        // both read as no entries.
        preferences.edit()
                .putString(KEY_CONTACT_ARRAY, "")
                .apply();
    }

    /**
     * Removes one stored entry equal to json, the JSON of a contact as getOfflineContacts read it.
     */
    public void removeOfflineContact(String json){
        removeEntry(KEY_CONTACT_ARRAY, json);
    }

    //endregion

    //region Tasking

    public void setOfflineTask(OfflineTask task){
        String s = preferences.getString(KEY_TASK_ARRAY, "");
        ArrayList<String> arr = new ArrayList<>();
        if(!s.isEmpty()) arr = FragmentCreator.getObjectFromJson(s, new TypeToken<ArrayList<String>>(){});
        // Appends the same way as setOfflineContact, so tasks come back in the order they were
        // added.
        arr.add(FragmentCreator.getJsonFromObject(task));
        preferences.edit()
                .putString(KEY_TASK_ARRAY, FragmentCreator.getJsonFromObject(arr))
                .apply();
    }

    public ArrayList<OfflineTask> getOfflineTasks(){
        String s = preferences.getString(KEY_TASK_ARRAY, "");
        ArrayList<String> arr = new ArrayList<>();
        if(!s.isEmpty()) arr = FragmentCreator.getObjectFromJson(s, new TypeToken<ArrayList<String>>(){});
        ArrayList<OfflineTask> toPass = new ArrayList<>();
        for(String json: arr){
            toPass.add(FragmentCreator.getObjectFromJson(json, new TypeToken<OfflineTask>(){}));
        }
        return toPass;
    }

    public void clearOfflineTasks(){
        preferences.edit()
                .putString(KEY_TASK_ARRAY, "")
                .apply();
    }

    /**
     * Same as removeOfflineContact, under KEY_TASK_ARRAY.
     */
    public void removeOfflineTask(String json){
        removeEntry(KEY_TASK_ARRAY, json);
    }

    //endregion

    private void removeEntry(String key, String json){
        String s = preferences.getString(key, "");
        ArrayList<String> arr = new ArrayList<>();
        if(!s.isEmpty()) arr = FragmentCreator.getObjectFromJson(s, new TypeToken<ArrayList<String>>(){});
        // ArrayList.remove(Object) drops only the first entry equal to json by string equality; if
        // none matches, the array is written back without change.
        arr.remove(json);
        preferences.edit()
                .putString(key, FragmentCreator.getJsonFromObject(arr))
                .apply();
    }


}
