/*
 * Owns the app's one navigation drawer and its toolbar navigation icon as a lazily created shared
 * instance. setupDrawer binds it to an activity: it builds the profile header, fills the drawer
 * from a DrawerItemFactory and routes item clicks to the activity when that activity implements
 * the click listener. setupToolbar installs an animated icon whose tap first goes to registered
 * OnToolbarMenuListeners and otherwise opens the drawer, goes back or calls an extra listener,
 * depending on the active ToolbarMode. displayToolbarMode switches that mode and locks or unlocks
 * the drawer, so setupDrawer must have run first.
 */
package pl.wm.coreguide.libraries.drawer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.util.KeyboardUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.database.menus;
import pl.wm.mobilneapi.data.user.UserPreferences;

@SuppressWarnings("unused")
public class DrawerManager implements DrawerItemFactory {
    /**
     * Held in a static field, so the last activity, drawer and listeners passed in stay in place
     * until the next setup call replaces them.
     */
    private static DrawerManager _instance = null;

    /**
     * Null until setupToolbar runs; displayToolbarMode does nothing while it is null.
     */
    private MaterialMenuDrawable materialMenu;
    private BaseActivity activity;
    /**
     * The built drawer; open, close and refresh do nothing while it is null, but isClose,
     * displayToolbarMode and setDraweItemClickListener dereference it directly.
     */
    private Drawer result = null;
    private AccountHeader headerResult = null;
    private DrawerItemFactory drawerItemFactory;
    private ProfileDrawerItem profile;
    private Toolbar toolbar;
    private ArrayList<IDrawerItem> items;
    /**
     * Mode used both to decide what a navigation tap does and to skip redundant displayToolbarMode
     * calls; setupDrawer resets it to BURGER.
     */
    private ToolbarMode activeMode;
    private List<OnToolbarMenuListener> menuListenerList = new ArrayList<>();

    /**
     * Runs only when a navigation tap is not consumed and the mode maps to the CHECK icon.
     */
    private View.OnClickListener additionalClickListener;

    private DrawerManager() {
    }

    public static DrawerManager getInstance() {
        if (_instance == null) {
            _instance = new DrawerManager();
        }
        return _instance;
    }

    public void setupDrawer(final BaseActivity activity) {
        setupDrawer(activity, this);
    }

    /**
     * The activity is stored before getUserProfile runs because the default user name is read from
     * it, and the factory is stored before getDrawerItems so the right source fills the list.
     */
    public void setupDrawer(final BaseActivity activity, DrawerItemFactory drawerItemFactory) {
        this.activity = activity;
        this.drawerItemFactory = drawerItemFactory;
        this.profile = getUserProfile();

        // header
        final boolean isBelowStatusBar = activity.getResources().getBoolean(R.bool.drawer_below_statusbar);

        headerResult = new CustomAccountHeaderBuilder()
                .withActivity(activity)
                .withAccountHeader(R.layout.drawer_header)
                .withPaddingBelowHeader(false)
                .addProfiles(profile)
                .withAlternativeProfileHeaderSwitching(false)
                .withCurrentProfileHiddenInList(false)
                .withSelectionListEnabledForSingleProfile(false)
                .build();

        // drawer items
        this.items = getDrawerItems();

        // The built-in drawer toggle is off, so the toolbar's own navigation listener opens the
        // drawer; withSelectedItem(-1) starts with nothing selected.
        result = new DrawerBuilder(activity)
                .withActivity(activity)
                .withActionBarDrawerToggleAnimated(true)
                .withActionBarDrawerToggle(false)
                .withTranslucentStatusBar(true)
                .withDisplayBelowStatusBar(isBelowStatusBar)
                .withSelectedItem(-1)
                .withAccountHeader(headerResult)
                .withDrawerItems(items)
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        KeyboardUtil.hideKeyboard(activity);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }
                })
                .withFireOnInitialOnClick(true)
                .build();

        KeyboardUtil.hideKeyboard(activity);
        // Must follow build, because it sets the click listener on the drawer just created.
        setupListener(activity);

        activeMode = ToolbarMode.BURGER;
    }

    /**
     * When setupDrawer(activity) is used the factory is this object, so the call lands in
     * getDrawerItems(Context) below.
     */
    public ArrayList<IDrawerItem> getDrawerItems() {
        return this.drawerItemFactory != null ? drawerItemFactory.getDrawerItems(activity) :
                getDrawerItems(activity);
    }

    @Override
    public ArrayList<IDrawerItem> getDrawerItems(Context context) {
        ArrayList<IDrawerItem> result = new ArrayList<>();

        // Headers and elements become primary items, separators become dividers, and any other
        // menu kind is skipped, so the list can hold fewer items than there are menus.
        for (menus menu : CustomMObjects.getAllMenus(context, 1)) {
            if (menu.isHeader() || menu.isElement()) {
                result.add(new CustomPrimaryDrawerItem(menu));
            } else if (menu.isSeparator()) {
                result.add(new CustomDividerDrawerItem());
            }

        }

        return result;
    }

    public com.mikepenz.materialdrawer.Drawer getDrawer() {
        return result;
    }

    public AccountHeader getHeader() {
        return headerResult;
    }

    private DrawerImageLoader.IDrawerImageLoader getImageLoader() {
        // Loads drawer images with the shared ImageLoader using instant-display options tinted
        // with the placeholder color; both placeholder methods return null and cancel has no body.
        return new DrawerImageLoader.IDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                ImageLoader.getInstance().displayImage(uri.toString(), imageView,
                        SOImageConfiguration.instantDisplayImageOptions(R.color.placeholder));
            }

            @Override
            public void cancel(ImageView imageView) {

            }

            @Override
            public Drawable placeholder(Context ctx) {
                return null;
            }

            @Override
            public Drawable placeholder(Context ctx, String tag) {
                return null;
            }
        };
    }

    /**
     * Also registers the image loader above each time it is called. Both branches use identifier
     * 1, so every profile built here carries the same identifier that the header's updateProfile
     * calls receive.
     */
    private ProfileDrawerItem getUserProfile() {
        UserPreferences userPrefs = UserPreferences.getInstance();

        DrawerImageLoader.init(getImageLoader());

        if (userPrefs.hasUser()) {
            return new ProfileDrawerItem().withIdentifier(1L).withName(userPrefs.getName());
        } else {
            return new ProfileDrawerItem().withIdentifier(1L).withName(
                    activity.getString(R.string.drawer_default_username));
        }

    }

    /**
     * Starts from a fresh profile and adds the decoded image file as its icon; skipped when the
     * header has not been built yet.
     */
    public void setAvatar(File file) {
        if (headerResult != null) {
            ProfileDrawerItem profile = getUserProfile();
            profile.withIcon(BitmapFactory.decodeFile(file.getPath()));
            headerResult.updateProfile(profile);
        }
    }

    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(activity);
    }

    /**
     * Order matters: the header and the drawer items are rebuilt before the activity reloads its
     * fragment list.
     */
    public void refreshProfile() {
        updateProfile();
        refresh();
        activity.refreshFragmentList();
    }

    public void updateProfile() {
        if (headerResult != null) {
            headerResult.updateProfile(getUserProfile());
        }
    }

    /**
     * Re-runs the same item source as setupDrawer and replaces every item in the drawer.
     */
    public void refresh() {
        if (result != null) {
            items = getDrawerItems();
            result.setItems(items);
        }
    }

    private void setupListener(AppCompatActivity activity) {
        if (activity instanceof Drawer.OnDrawerItemClickListener) {
            Drawer.OnDrawerItemClickListener l =
                    (Drawer.OnDrawerItemClickListener) activity;
            result.setOnDrawerItemClickListener(l);
        }
    }

    /**
     * Returns this so calls can be chained; the icon starts as white, thin-stroked.
     */
    public DrawerManager setupToolbar(final AppCompatActivity activity, Toolbar toolbar) {
        this.toolbar = toolbar;
        activity.setSupportActionBar(this.toolbar);
        materialMenu = new CustomMaterialMenuDrawable(activity,
                Color.WHITE,
                MaterialMenuDrawable.Stroke.THIN);
        this.toolbar.setNavigationIcon(materialMenu);

        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners get the first chance. If none consumes the tap, BURGER opens the
                // drawer, ARROW and X (shown as ARROW) hide the keyboard and go back, and CHECK
                // falls through to the additional listener.
                if (!isToolbarMenuConsumed(activeMode)) {
                    if (iconStateFromToolbarMode(activeMode) == MaterialMenuDrawable.IconState.BURGER) {
                        DrawerManager.getInstance().open();
                    } else if (iconStateFromToolbarMode(activeMode) == MaterialMenuDrawable.IconState.X
                            || iconStateFromToolbarMode(activeMode) == MaterialMenuDrawable.IconState.ARROW) {
                        KeyboardUtil.hideKeyboard(DrawerManager.this.activity);
                        DrawerManager.this.activity.onBackPressed();
                    } else {
                        if (additionalClickListener != null) {
                            additionalClickListener.onClick(v);
                        }
                    }
                }
            }
        });
        return this;
    }

    /**
     * Does not stop at the first listener that returns true, so every registered listener is told
     * of the tap; one true is enough to mark it consumed.
     */
    private boolean isToolbarMenuConsumed(ToolbarMode mode) {
        boolean result = false;
        for (OnToolbarMenuListener toolbarMenuListener : menuListenerList) {
            if (toolbarMenuListener.onMenuClicked(mode)) {
                result = true;
            }
        }
        return result;
    }

    public void setDraweItemClickListener(Drawer.OnDrawerItemClickListener drawerItemClickListener) {
        result.setOnDrawerItemClickListener(drawerItemClickListener);
    }

    public void setAdditionalClickListener(View.OnClickListener additionalClickListener) {
        this.additionalClickListener = additionalClickListener;
    }

    /**
     * Duplicates are skipped, so a listener registered twice is still called once per tap.
     */
    public void registerToolbarMenuListener(OnToolbarMenuListener toolbarMenuListener) {
        if (!isToolbarMenuListenerRegistered(toolbarMenuListener)) {
            menuListenerList.add(toolbarMenuListener);
        }
    }

    public void unregisterToolbarMenuListener(OnToolbarMenuListener toolbarMenuListener) {
        if (isToolbarMenuListenerRegistered(toolbarMenuListener)) {
            menuListenerList.remove(toolbarMenuListener);
        }
    }

    public boolean isToolbarMenuListenerRegistered(OnToolbarMenuListener toolbarMenuListener) {
        return menuListenerList.contains(toolbarMenuListener);
    }

    /**
     * ARROW and X lock the drawer closed so it cannot be swiped open while the icon means back;
     * BURGER and CHECK unlock it. Example: going from BURGER to X locks the drawer and animates
     * the icon to ARROW.
     */
    public void displayToolbarMode(ToolbarMode mode) {
        if (materialMenu != null && activeMode != mode) {
            if (mode == ToolbarMode.ARROW || mode == ToolbarMode.X) {
                result.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                result.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            MaterialMenuDrawable.IconState state = iconStateFromToolbarMode(mode);
            activeMode = mode;
            materialMenu.animateIconState(state);

            // The icon is set on the toolbar again after its state changes.
            this.toolbar.setNavigationIcon(materialMenu);
        }
    }

    /**
     * Needs both setupDrawer (for the activity) and setupToolbar (for the icon and toolbar). The
     * chosen color tints the navigation icon and a 24dp overflow icon.
     */
    public void setModeColor(boolean transparentBase) {
        int toolbarMenuColor = activity.getResources().getColor(
                transparentBase ? R.color.toolbar_menu_special : R.color.toolbar_menu_default);
        materialMenu.setColor(toolbarMenuColor);

        Drawable overflow = new IconicsDrawable(activity, SOFont.Icon.sod_overflow)
                .color(toolbarMenuColor).sizeDp(24);

        toolbar.setOverflowIcon(overflow);
    }

    /**
     * Returns true only when a drawer exists and was closed, so a caller can tell whether this
     * call opened it.
     */
    public boolean open() {
        boolean result = false;
        if (this.result != null && !this.result.isDrawerOpen()) {
            this.result.openDrawer();
            result = true;
        }
        return result;
    }

    /**
     * Returns true only when a drawer exists and was open.
     */
    public boolean close() {
        boolean result = false;
        if (this.result != null && this.result.isDrawerOpen()) {
            this.result.closeDrawer();
            result = true;
        }
        return result;
    }

    public boolean isClose() {
        return !this.result.isDrawerOpen();
    }

    /**
     * Maps X to ARROW, so the navigation tap handler treats X exactly like ARROW; any mode other
     * than ARROW, X or CHECK gives BURGER.
     */
    private MaterialMenuDrawable.IconState iconStateFromToolbarMode(ToolbarMode mode) {
        // X mode is displayed as an arrow
        return mode == ToolbarMode.ARROW ? MaterialMenuDrawable.IconState.ARROW :
                (mode == ToolbarMode.X ? MaterialMenuDrawable.IconState.ARROW :
                        (mode == ToolbarMode.CHECK ? MaterialMenuDrawable.IconState.CHECK :
                                MaterialMenuDrawable.IconState.BURGER));
    }

    /**
     * Modes the toolbar navigation icon can show; each one decides both the icon state and what a
     * tap on it does.
     */
    public enum ToolbarMode {
        BURGER,
        ARROW,
        X,
        CHECK;

        /**
         * Each constant returns its own name.
         */
        @Override
        public String toString() {
            return this == BURGER ? "BURGER" :
                    (this == ARROW ? "ARROW" :
                        (this == X ? "X" :
                                (this == CHECK ? "CHECK" : "NIC")
                        )
                    );
        }
    }

}
