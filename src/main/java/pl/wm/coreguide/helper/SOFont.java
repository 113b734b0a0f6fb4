/*
 * Gives Iconics the app's icon set from the Icon enum, where each constant's name is the lookup
 * key and its character is the glyph's code point. getCharacters builds the name-to-character map
 * on first use and keeps it in a static field shared by every SOFont instance, and getIconCount
 * and getIcons read the same constants. Each Icon points back to one lazily created SOFont, so an
 * icon and its font always resolve to the same set. getIcon accepts only exact constant names,
 * prefix included.
 */
package pl.wm.coreguide.helper;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import pl.wm.mobilneapi.ui.helpers.FontFactory;

/**
 * The app's icon font for Iconics, registered under the prefix "sod" (icons are named "sod_..."
 * and written "{sod_user}" in styled text). The glyphs come from the font file FONT_FILE in the
 * assets' fonts/ folder, at the code points the Icon constants give.
 */
public class SOFont implements ITypeface {
    private static final String FONT_FILE = "sofont.ttf";
    private static final String MAPPING_PREFIX = "sod";

    /**
     * Static, so it is built once for all SOFont instances; null until the first getCharacters
     * call.
     */
    private static HashMap<String, Character> characters;

    @Override
    public IIcon getIcon(String key) {
        // Enum valueOf throws IllegalArgumentException for any key that is not an exact constant
        // name, so "user" fails where "sod_user" works.
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        if (characters == null) {
            // Filled in a local map and assigned only at the end, so the field points either to
            // nothing or to a complete map.
            HashMap<String, Character> map = new HashMap<>();
            for (Icon icon : Icon.values()) {
                map.put(icon.name(), icon.character);
            }
            characters = map;
        }
        return characters;
    }

    @Override
    public String getMappingPrefix() {
        return MAPPING_PREFIX;
    }

    @Override
    public String getFontName() {
        return "SOFont";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public int getIconCount() {
        // Equals the number of Icon constants, eight here, because enum names are unique and none
        // can collide in the map.
        return getCharacters().size();
    }

    @Override
    public Collection<String> getIcons() {
        // A new list on every call, so a caller that changes it does not touch the cached map.
        Collection<String> icons = new LinkedList<>();
        for (Icon icon : Icon.values()) {
            icons.add(icon.name());
        }
        return icons;
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "Icons of the app";
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    /**
     * Loaded once through FontFactory; null when the file is missing, and the icons are then
     * drawn in the default typeface.
     */
    @Override
    public Typeface getTypeface(Context context) {
        return FontFactory.getInstance().getFont(FONT_FILE, context);
    }

    /**
     * A constant's name is the key used in styled text, so renaming it breaks every "{...}" that
     * uses the old name.
     */
    public enum Icon implements IIcon {
        sod_calendar('\u25a6'),
        sod_empty_heart('\u2661'),
        sod_filter('\u25bd'),
        sod_full_heart('\u2665'),
        sod_overflow('\u22ee'),
        sod_password('\u26b7'),
        sod_restart('\u21bb'),
        sod_user('\u263a');

        /**
         * Shared by all constants; created on the first getTypeface call and reused afterwards.
         */
        private static ITypeface typeface;

        /**
         * Code point of this icon's glyph in FONT_FILE.
         */
        final char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            // For sod_user this gives "{sod_user}", the form written in styled text.
            return "{" + name() + "}";
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public ITypeface getTypeface() {
            if (typeface == null) {
                typeface = new SOFont();
            }
            return typeface;
        }
    }
}
