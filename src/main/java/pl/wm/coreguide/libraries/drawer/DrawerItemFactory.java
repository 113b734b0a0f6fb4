package pl.wm.coreguide.libraries.drawer;

import android.content.Context;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;

/**
 * Source of the drawer rows. DrawerManager asks it every time the drawer is built or refreshed.
 */
public interface DrawerItemFactory {

    ArrayList<IDrawerItem> getDrawerItems(Context context);
}
