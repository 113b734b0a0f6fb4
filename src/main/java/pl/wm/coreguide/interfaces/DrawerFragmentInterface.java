/*
 * Contract for a fragment shown inside the drawer: it supplies its toolbar mode, title and
 * subtitle, applies them, and registers or unregisters back-press handling.
 */
package pl.wm.coreguide.interfaces;

import pl.wm.coreguide.libraries.drawer.DrawerManager;

public interface DrawerFragmentInterface {

    public DrawerManager.ToolbarMode getToolbarMode();

    public String getTitle();

    public String getSubtitle();

    public void setToolbarTitle(String title, String subtitle);

    public void displayToolbarMode();

    public void registerBackPressListener();

    public void unregisterBackPressListener();
}
