/*
 * Main screen that shows one menu's list as its home, chosen by a menu id from the launching
 * intent. It reuses the main screen's fragment and drawer handling, but back finishes it and
 * brings the main activity to front.
 */
package pl.wm.coreguide.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.modules.home.WMMenuListFragment;
import pl.wm.database.menus;

public class SubMenuActivity extends MainActivity {

    public static final String MENU_ID = "SubMenuActivity.MENU_ID";
    private menus menu;
    /**
     * -1 when the intent has no MENU_ID extra.
     */
    private long menuId = -1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Extract intent data.
        if (getIntent() != null) {
            menuId = getIntent().getLongExtra(MENU_ID, -1);
        }

        // Loaded before super.onCreate, because a fresh start there calls onShowHome, which needs
        // the menu.
        menu = CustomMObjects.getMenu(menuId);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onShowHome() {
        // With no menu found for the id, home shows nothing.
        if (menu != null) {
            clearBackStack();
            setupStatusBarColor(true);
            attachFragment(WMMenuListFragment.newInstance(null, null, menu.getId()), "WMMenuListFragment", false);
        }
    }

    @Override
    protected boolean isLastFragment(Fragment fragment) {
        // The menu list counts as the root, so back from a deeper screen returns to it.
        return fragment instanceof WMMenuListFragment;
    }

    protected Class<?> getBackClass() {
        return MainActivity.class;
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, getBackClass());
        // REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
        // creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        finish();
        startActivity(intent);
    }
}
