package pl.wm.mobilneapi.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * Values of the custom HTTP headers every API request carries (MClient): Build, the app's
 * versionCode, and Language, the device language. Set at Application start and again when the
 * locale changes (LocaleBroadcastReceiver); null until then and after dispose.
 */
public final class CustomHeaderConfiguration {

    private static String build;
    private static String language;

    private CustomHeaderConfiguration() {}

    public static void initialize(Context context) {
        try {
            build = Integer.toString(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            build = null;
        }
        language = Locale.getDefault().getLanguage();
    }

    public static void dispose() {
        build = null;
        language = null;
    }

    public static String getBuild() {
        return build;
    }

    public static String getLanguage() {
        return language;
    }
}
