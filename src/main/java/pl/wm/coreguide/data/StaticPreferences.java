package pl.wm.coreguide.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the "static_pref" shared preferences. init must run before any get or put; a
 * second init only replaces the handle to the same file.
 */
public class StaticPreferences {
    private static final String PREF_NAME = "static_pref";

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
