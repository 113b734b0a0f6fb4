package pl.wm.coreguide.libraries.drawer;

/**
 * Asked first when the toolbar's navigation icon is clicked.
 */
public interface OnToolbarMenuListener {

    /**
     * @return true when the click was handled here, so DrawerManager does not open the drawer or
     * go back
     */
    boolean onMenuClicked(DrawerManager.ToolbarMode mode);
}
