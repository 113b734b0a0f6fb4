/*
 * Adds toolbar menu items, either as an icon drawn from a font glyph or as a plain red text item.
 * The shorter addMenu overloads fill in defaults of a non-transparent toolbar and always showing
 * the item, then delegate to the full version.
 */
package pl.wm.coreguide.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import com.mikepenz.iconics.IconicsDrawable;

import pl.wm.coreguide.R;

public class SOToolbarMenuHelper {

    public static void addMenu(Menu menu, Context context, int id, int title, SOFont.Icon icon) {
        addMenu(menu, context, id, title, icon, false);
    }

    public static void addMenu(Menu menu, Context context, int id, int title, SOFont.Icon icon, boolean toolbarTransparent) {
        addMenu(menu, context, id, title, icon, toolbarTransparent, true);
    }


    /**
     * Only items shown always get a 24 dp icon tinted with the toolbar text colour; the others get
     * no icon and flag 0, which sends them to the overflow menu.
     */
    public static void addMenu(Menu menu, Context context, int id, int title, SOFont.Icon icon, boolean toolbarTransparent, boolean shwoAlways) {

        final MenuItem menuItem = menu.add(0, id, 0, title);

        if (shwoAlways) {
            int color = context.getResources().getColor(toolbarTransparent ? R.color.toolbar_text_special : R.color.toolbar_text_default);

            Drawable image = new IconicsDrawable(context, icon)
                    .color(color)
                    .sizeDp(24);

            menuItem.setIcon(image);
        }


        menuItem.setShowAsActionFlags(shwoAlways ? MenuItem.SHOW_AS_ACTION_ALWAYS : 0);
    }

    /**
     * Colours the whole title red, always shows it in the toolbar and returns the item so the
     * caller can change it later.
     */
    public static MenuItem addMenu(Menu menu, int id, String title) {
        SpannableString s = new SpannableString(title);
        s.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, s.length(), 0);
        final MenuItem menuItem = menu.add(0, id, 0, s);

        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return menuItem;
    }

}
