package pl.wm.mobilneapi.util;

/**
 * Installed versions of the content database (per database name) and of the API font, kept in
 * SharedPrefsCache. A version counts as newest when it is above the installed one; nothing
 * installed yet is -1, so any version beats it.
 */
public final class Versions {

    private static final String KEY_DATABASE = "Versions.database.";
    private static final String KEY_FONT = "Versions.font";

    private Versions() {}

    /**
     * True when version is newer than the installed database of that name: the assets copy
     * replaces the file (DatabaseHelper), or a server version is worth downloading
     * (MVersionCallback).
     */
    public static boolean isNewestVersionInAssets(int version, String databaseName) {
        return version > SharedPrefsCache.get().getInt(KEY_DATABASE + databaseName, -1);
    }

    public static void setDatabaseVersion(int version, String databaseName) {
        SharedPrefsCache.get().edit().putInt(KEY_DATABASE + databaseName, version).apply();
    }

    /**
     * True when fontVersion is newer than the installed API font, so it is downloaded.
     */
    public static boolean isNewestFontVersionInAssets(int fontVersion) {
        return fontVersion > SharedPrefsCache.get().getInt(KEY_FONT, -1);
    }

    public static void setFontVersion(int fontVersion) {
        SharedPrefsCache.get().edit().putInt(KEY_FONT, fontVersion).apply();
    }
}
