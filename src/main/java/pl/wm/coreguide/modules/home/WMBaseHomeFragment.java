/*
 * Abstract base for home screens built on SODrawerBaseFragment, with a burger toolbar icon and a
 * transparent toolbar. onCreateView inflates getLayoutResId and then calls the bind and setupViews
 * hooks in that order, which subclasses override along with setupAdapter and the abstract
 * refreshList. It also offers footer-type checks, status bar and toolbar heights, and menu lists
 * fetched from CustomMObjects.
 */
package pl.wm.coreguide.modules.home;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.database.menus;
import pl.wm.mobilneapi.data.MObjects;

public abstract class WMBaseHomeFragment extends SODrawerBaseFragment {

    protected String title;
    protected String subtitle;

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.BURGER;
    }

    @Override
    public boolean isToolbarTransparent() {
        return true;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);

        // bind runs first so setupViews can use the views it found.
        bind(view);
        setupViews();

        return view;
    }

    protected int getLayoutResId() {
        return R.layout.fragment_wm_start;
    }

    protected void bind(View view) {

    }

    protected void setupAdapter() {

    }

    protected void setupViews() {

    }

    protected boolean showFooterText() {
        String type = MObjects.getFooterType();
        // "mixed" makes both showFooterText and showFooterIcon true, while "title" alone enables
        // only the text. The type must be non-null, since equals is called on it.
        return type.equals("title") || type.equals("mixed");
    }

    protected boolean showFooterIcon() {
        String type = MObjects.getFooterType();
        return type.equals("image") || type.equals("mixed");
    }

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public int getToolbarHeight() {
        int height = 0;
        // With the transparent toolbar set here this returns 0; only a subclass returning false
        // gets the resolved action bar size in pixels.
        if (!isToolbarTransparent()) {
            TypedValue tv = new TypedValue();
            if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
        }
        return height;
    }

    /**
     * The three menu groups differ only in the number passed to CustomMObjects.getAllMenus.
     */
    protected List<menus> getMainMenu() {
        return CustomMObjects.getAllMenus(getContext(), 2);
    }

    protected List<menus> getSliderMenu() {
        return CustomMObjects.getAllMenus(getContext(), 4);
    }

    protected List<menus> getFooterMenu() {
        return CustomMObjects.getAllMenus(getContext(), 8);
    }

    public abstract void refreshList();
}
