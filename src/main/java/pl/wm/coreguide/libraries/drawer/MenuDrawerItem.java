package pl.wm.coreguide.libraries.drawer;

import pl.wm.mobilneapi.dao.MenuAction;

/**
 * Drawer row that runs a menu action when clicked.
 */
public interface MenuDrawerItem {

    MenuAction getMenu();
}
