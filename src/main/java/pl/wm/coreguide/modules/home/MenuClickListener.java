/*
 * Callback through which menu pages report the MenuAction of a clicked entry.
 */
package pl.wm.coreguide.modules.home;

import pl.wm.mobilneapi.dao.MenuAction;

public interface MenuClickListener {
    void onMenuClicked(MenuAction menuAction);
}
