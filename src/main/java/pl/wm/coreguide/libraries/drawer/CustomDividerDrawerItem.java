package pl.wm.coreguide.libraries.drawer;

import com.mikepenz.materialdrawer.model.DividerDrawerItem;

/**
 * Divider row of the app's drawer, placed for menus of the separator type. It carries no menu
 * action and cannot be clicked.
 */
public class CustomDividerDrawerItem extends DividerDrawerItem {
}
