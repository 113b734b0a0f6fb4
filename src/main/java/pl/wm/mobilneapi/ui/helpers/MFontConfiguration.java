package pl.wm.mobilneapi.ui.helpers;

import android.content.Context;

import java.io.File;

import pl.wm.mobilneapi.Configuration;

/**
 * Where the font that the server can update lives: a file of this name in the app's fonts folder
 * (FontFactory prefers it to the assets copy of the same name; MDownloadManager puts a new one
 * there).
 */
public class MFontConfiguration {

    private static final String API_FONT_FILENAME = "api_font.ttf";

    /**
     * Makes the fonts folder.
     */
    public static void init(Context context, Configuration configuration) {
        new File(getFontsPath(context)).mkdirs();
    }

    public static String getApiFontFilename() {
        return API_FONT_FILENAME;
    }

    /**
     * Ends with "/", so the file name can be appended.
     */
    public static String getFontsPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/fonts/";
    }
}
