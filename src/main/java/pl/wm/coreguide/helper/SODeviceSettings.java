/*
 * Process-wide device settings for notifications, backed by the private "so_pref"
 * SharedPreferences. One instance is created by initInstance or initBrodcastInstance, and
 * getInstance returns null until then. Each setter writes synchronously with commit(). Push
 * categories are enabled per id, and getCategories joins the enabled ids of all stored categories.
 */
package pl.wm.coreguide.helper;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.database.push_category;

public class SODeviceSettings {
    private static final String SO_PREF_NAME = "so_pref";
    private static final String SO_PREF_SOUND_ENABLE = "so_pref_sound_enable";
    private static final String SO_PREF_VIBRATION_ENABLE = "so_pref_vibration_enable";
    private static final String SO_PREF_PUSH_ENABLE = "so_pref_push_enable";
    private static final String SO_PREF_PUSH_CATEGORY_ENABLE = "so_pref_push_enable";

    private static final String SO_PREF_ALARM_ENABLE = "so_pref_alarm_enable";
    private static final String SO_PREF_ALARM_TIME = "so_pref_alarm_time";

    private static SODeviceSettings instance;

    /**
     * Always replaces the instance. initBrodcastInstance creates one only when none exists yet, so
     * it keeps an instance made earlier.
     */
    public static void initInstance(Context context) {
        instance = new SODeviceSettings(context);
    }

    public static void initBrodcastInstance(Context context) {
        if(instance == null) {
            instance = new SODeviceSettings(context);
        }
    }

    public static SODeviceSettings getInstance() {
        return instance;
    }

    /**
     * Held in memory only and never written to preferences.
     */
    private String deviceIdentifier;

    private SharedPreferences prefs;

    private SODeviceSettings(Context context) {
        this.prefs = context.getSharedPreferences(SO_PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    /**
     * Builds the Notification defaults bitmask. With both switches on, it gives DEFAULT_SOUND |
     * DEFAULT_VIBRATE. With both off, it gives 0.
     */
    public int getNotificationDefaults() {
        int defaults = 0;

        if (isSoundEnabled()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (isVibrationEnabled()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        return defaults;
    }

    public boolean isSoundEnabled() {
        // All on/off flags default to true until set. The alarm time defaults to 0.
        return prefs.getBoolean(SO_PREF_SOUND_ENABLE, true);
    }

    public boolean isVibrationEnabled() {
        return prefs.getBoolean(SO_PREF_VIBRATION_ENABLE, true);
    }

    public void setSoundEnabled(boolean isEnabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SO_PREF_SOUND_ENABLE, isEnabled);
        editor.commit();
    }

    public void setVibrationEnabled(boolean isEnabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SO_PREF_VIBRATION_ENABLE, isEnabled);
        editor.commit();
    }

    public boolean isPushEnable() {
        return prefs.getBoolean(SO_PREF_PUSH_ENABLE, true);
    }


    public boolean isAlarmNotificationEnable() {
        return prefs.getBoolean(SO_PREF_ALARM_ENABLE, true);
    }

    public int getAlarmNotificationsTime() {
        return prefs.getInt(SO_PREF_ALARM_TIME, 0);
    }

    public void setPushEnable(boolean isEnabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SO_PREF_PUSH_ENABLE, isEnabled);
        editor.commit();
    }

    public void setAlarmNotificationEnable(boolean isEnabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SO_PREF_ALARM_ENABLE, isEnabled);
        editor.commit();
    }

    public void setAlarmNotificationsTime(int timeId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SO_PREF_ALARM_TIME, timeId);
        editor.commit();
    }


    // Categories
    private String getCategoryKey(long id){
        // The key is the prefix with the id appended, for example id 5 gives
        // "so_pref_push_enable5".
        return SO_PREF_PUSH_CATEGORY_ENABLE + id;
    }

    public void setPushCategoryEnabled(long id, boolean enabled){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getCategoryKey(id), enabled);
        editor.commit();
    }

    public boolean isPushCategoryEnabled(long id){
        // A category never toggled counts as enabled.
        return prefs.getBoolean(getCategoryKey(id), true);
    }

    /**
     * Comma-separated ids of enabled push categories, for example "1,3". It returns an empty
     * string when no categories are stored or all are disabled.
     */
    public String getCategories(){
        List<push_category> push_categories = CustomMObjects.getPushCategories();
        List<Long> ids = new ArrayList<>();

        for(push_category category : push_categories){
            if(isPushCategoryEnabled(category.getId())) ids.add(category.getId());
        }

        return TextUtils.join(",", ids);
    }

}
