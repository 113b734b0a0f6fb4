package pl.wm.mobilneapi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own SharedPreferences file, opened once in Application.onCreate. get() is null
 * until init has run.
 */
public final class SharedPrefsCache {

    private static final String FILENAME = "m_shared_prefs_cache";

    private static SharedPreferences preferences;

    private SharedPrefsCache() {}

    public static void init(Context context) {
        preferences = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences get() {
        return preferences;
    }
}
