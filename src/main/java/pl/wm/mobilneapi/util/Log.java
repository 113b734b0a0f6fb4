package pl.wm.mobilneapi.util;

/**
 * Logging of the library layer through android.util.Log. MobileApi.initialize switches it on or
 * off; messages without a tag go under TAG.
 */
public final class Log {

    public static final String TAG = "Mobile_API";

    private static boolean enabled = true;

    private Log() {}

    public static void setEnabled(boolean enabled) {
        Log.enabled = enabled;
    }

    public static void v(String message) {
        if (enabled) android.util.Log.v(TAG, message);
    }

    public static void e(String message) {
        if (enabled) android.util.Log.e(TAG, message);
    }

    public static void d(String tag, String message) {
        if (enabled) android.util.Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        if (enabled) android.util.Log.i(tag, message);
    }
}
