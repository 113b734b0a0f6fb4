/*
 * Loads typefaces by file name and caches them for reuse through one shared instance. The font
 * named by MFontConfiguration.getApiFontFilename is tried first from the fonts path on disk. If
 * that fails, it falls back to the fonts/ asset folder, which is where every other name is loaded
 * from. updateApiFont drops that cached entry and loads it again, so a newly written font file
 * takes effect.
 */
package pl.wm.mobilneapi.ui.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;

public class FontFactory {

    private static FontFactory instance = new FontFactory();

    /***
     * Cache size dependent on count of fonts that you need to cache
     */
    private LruCache<String, Typeface> fontMap = new LruCache<String, Typeface>(12);

    private FontFactory() {

    }

    public static FontFactory getInstance() {
        return instance;
    }

    public Typeface getFont(final String font, final Context context) {

        Typeface typeface = null;
        // A null name returns null without touching the cache.
        if (font == null) {
            return typeface;
        }

        // find a typeface
        typeface = fontMap.get(font);

        if (typeface == null) {

            if (font.equalsIgnoreCase(MFontConfiguration.getApiFontFilename())) {
                try {
                    System.out.println("from file: " + font);
                    typeface = Typeface.createFromFile(MFontConfiguration.getFontsPath(context) + font);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }

            if (typeface == null) {
                try {
                    System.out.println("from assets: " + font);
                    AssetManager assetManager = context.getResources().getAssets();
                    typeface = Typeface.createFromAsset(assetManager, "fonts/" + font);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }

            // store them in the map so they can be used later in application life cycle
            if (typeface != null) {
                fontMap.put(font, typeface);
            }

        }

        return typeface;
    }

    public void updateApiFont(final Context context) {
        if(fontMap.get(MFontConfiguration.getApiFontFilename()) != null) {
            fontMap.remove(MFontConfiguration.getApiFontFilename());
        }
        getFont(MFontConfiguration.getApiFontFilename(), context);
    }
}
