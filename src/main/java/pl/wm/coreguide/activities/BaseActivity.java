/*
 * Turns menu actions into screens. A click from the drawer, the home menu or clickMain passes
 * through an optional PIN check, then runMethodFromMenu uses reflection to call the public method
 * whose name is the action string, passing the MenuAction and its parsed parameters. The show…
 * launchers forward to on… methods, and these swap fragments into the subclass's container and set
 * the toolbar and status bar. The setup… methods instead stack a fragment on top of the current
 * one, so Back returns to it. Subclasses supply the container id and toolbar and can override the
 * hooks that do nothing here.
 */
package pl.wm.coreguide.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialize.util.KeyboardUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.interfaces.MenuActionsLauncher;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.libraries.drawer.MenuDrawerItem;
import pl.wm.coreguide.modules.contact.ContactFragment;
import pl.wm.coreguide.modules.events.WMEventsListFragment;
import pl.wm.coreguide.modules.events.WMEventsPagerFragment;
import pl.wm.coreguide.modules.events.program.WMProgramFragment;
import pl.wm.coreguide.modules.home.MenuClickListener;
import pl.wm.coreguide.modules.home.WMBaseHomeFragment;
import pl.wm.coreguide.modules.home.WMHomeFragment;
import pl.wm.coreguide.modules.home.WMHomeSliderFragment;
import pl.wm.coreguide.modules.html.UrlHtmlFragment;
import pl.wm.coreguide.modules.lists.WMListElementPagerFragment;
import pl.wm.coreguide.modules.lists.WMListFragment;
import pl.wm.coreguide.modules.login.WMLoginFragment;
import pl.wm.coreguide.modules.pages.WMPageFragment;
import pl.wm.coreguide.modules.pin.PinValidator;
import pl.wm.coreguide.modules.polls.SurveyFragment;
import pl.wm.coreguide.modules.polls.SurveyListFragment;
import pl.wm.coreguide.modules.push.WMPushSettingsFragment;
import pl.wm.coreguide.modules.resolutions.ResolutionFragment;
import pl.wm.coreguide.modules.resolutions.ResolutionListFragment;
import pl.wm.coreguide.modules.user.UserAccountFragment;
import pl.wm.coreguide.modules.user.WMPhotoUploadFragment;
import pl.wm.coreguide.modules.user.WMUserFragment;
import pl.wm.database.events;
import pl.wm.database.lists;
import pl.wm.database.lists_elements;
import pl.wm.database.pages;
import pl.wm.mobilneapi.dao.MenuAction;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.ui.controllers.interfaces.OnBackPressedListener;
import pl.wm.mobilneapi.util.ToastHelper;

public abstract class BaseActivity extends LocationActivity implements MenuActionsLauncher, Drawer.OnDrawerItemClickListener, View.OnClickListener, MenuClickListener {

    /**
     * Holds the last home fragment this class created; it is only assigned when onShowDefaultHome
     * or onShowSliderHome builds a new instance, not when an existing one is reused.
     */
    protected WMBaseHomeFragment startFragment;

    protected abstract int getFragmentContainerId();

    protected abstract Toolbar getToolbar();

    /**
     * Listeners are kept in registration order; registerBackPressListener appends at the end and
     * skips one already present, so each listener appears at most once.
     */
    protected LinkedList<OnBackPressedListener> backPressedListeners = new LinkedList<>();

    public void registerBackPressListener(OnBackPressedListener backPressedListener) {
        Log.d("backpresslistener", "register " + backPressedListener.getClass().getSimpleName());
        if (!isBackPressListenerRegistered(backPressedListener)) {
            backPressedListeners.addLast(backPressedListener);
        }
    }

    public void unregisterBackPressListener(OnBackPressedListener backPressedListener) {
        Log.d("backpresslistener", "unregister " + backPressedListener.getClass().getSimpleName());
        if (isBackPressListenerRegistered(backPressedListener)) {
            backPressedListeners.remove(backPressedListener);
        }
    }

    public boolean isBackPressListenerRegistered(OnBackPressedListener backPressedListener) {
        return backPressedListeners.contains(backPressedListener);
    }

    /**
     * With addToBackStack the fragment is added over the current one and the transaction is
     * recorded, so Back removes it and shows what was underneath; without it the container's
     * content is replaced and nothing is recorded, so Back cannot return to the previous screen.
     */
    public void attachFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(addToBackStack) {
            ft.addToBackStack(null);
            ft.add(getFragmentContainerId(), fragment, tag);
        } else {
            ft.replace(getFragmentContainerId(), fragment, tag);
        }
        // commit schedules the transaction rather than running it at once, so findFragmentByTag
        // may not see this fragment until the fragment manager executes pending transactions.
        ft.commit();
        Log.i("TEST", "TEST");
    }

    public void attachFragment(Fragment fragment, String tag) {
        attachFragment(fragment, tag, false);
    }

    /**
     * Returns null when no fragment with this tag is attached; callers use that to decide whether
     * to build a new instance.
     */
    protected Fragment getFragmentIfExist(final String tag) {
        final FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentByTag(tag);
    }

    protected void displayToolbarMode(DrawerManager.ToolbarMode mode) {
        DrawerManager.getInstance().displayToolbarMode(mode);
    }

    protected void setupStatusBar() {
    }

    /**
     * A transparent bar also lets content slide under the toolbar, while an opaque one keeps
     * content below it.
     */
    public void setupStatusBarColor(boolean transparent) {
        setupStatusBarColor(transparent, !transparent);
    }

    /**
     * Example: setupStatusBarColor(true, false) clears the titles, drops the BELOW rule so content
     * starts at the top behind the toolbar, and sets the toolbar color to 0, which is fully
     * transparent in Android's ARGB colors.
     */
    public void setupStatusBarColor(boolean transparent, boolean belowToolbar) {
        if (transparent) {
            clearToolbarText();
        }
        changeToolbarMode(belowToolbar);
        getToolbar().setBackgroundColor(transparent ? 0 : getResources().getColor(R.color.toolbar_color));
        DrawerManager.getInstance().setModeColor(transparent);
    }

    protected void changeToolbarMode(final boolean below) {
        // content below toolbar
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) findViewById(R.id.content).getLayoutParams();
        // Passing 0 as the anchor tells RelativeLayout there is no anchor, which removes the BELOW
        // placement instead of pointing it at another view.
        p.addRule(RelativeLayout.BELOW, below ? R.id.toolbar_actionbar : 0);
    }

    protected void clearToolbarText() {
        // Empty strings take the non-null branches of setToolbarTitle, so they still pass through
        // SOHelper.actionBarText.
        setToolbarTitle("", "");
    }

    /**
     * A null title or subtitle is handed to the toolbar as null, while any other value is first
     * formatted by SOHelper.actionBarText.
     */
    private void setToolbarTitle(String title, String subtitle) {
        if (title == null) {
            getToolbar().setTitle(null);
        } else {
            getToolbar().setTitle(SOHelper.actionBarText(this, title));
        }

        if (subtitle == null) {
            getToolbar().setSubtitle(null);
        } else {
            getToolbar().setSubtitle(SOHelper.actionBarText(this, subtitle));
        }
    }

    /**
     * Besides running the action, this rebuilds the options menu so toolbar items can reflect the
     * new screen.
     */
    public void clickMain(final MenuAction menu) {
        validateAndRunMethod(menu);
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onItemClick(final View view, final int position, final IDrawerItem iDrawerItem) {
        // The cast assumes every drawer item that reaches this listener is a MenuDrawerItem; any
        // other item type throws ClassCastException.
        final MenuAction menu = ((MenuDrawerItem) iDrawerItem).getMenu();
        validateAndRunMethod(menu);
        DrawerManager.getInstance().displayToolbarMode(DrawerManager.ToolbarMode.BURGER);
        // Returning false does not mark the click as consumed by this listener.
        return false;
    }

    /**
     * Actions that need no PIN run at once. Otherwise the action runs only after a successful PIN
     * entry; a failed or cancelled entry shows a toast. The keyboard is hidden after either
     * outcome.
     */
    private void validateAndRunMethod(final MenuAction menu) {
        if (!PinValidator.requiresValidation(menu)) {
            runMethodFromMenu(menu);
        } else {
            PinValidator.validate(this, new PinValidator.ValidationListener() {
                @Override
                public void onPinValidated(boolean success) {
                    if (success) {
                        runMethodFromMenu(menu);
                    } else {
                        ToastHelper.showCenter(BaseActivity.this, R.string.dialog_pin_error_cancelled);
                    }
                    hideKeyboard();
                }
            });
        }
    }

    /**
     * The Handler is bound to the calling thread's looper, and the hide runs 300 ms later, after
     * the current callback has returned.
     */
    public void hideKeyboard() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                KeyboardUtil.hideKeyboard(BaseActivity.this);
            }
        }, 300L);
    }

    /**
     * Returns true only when a matching public method was found and ran without throwing. Only
     * then is the analytics event sent.
     */
    private boolean runMethodFromMenu(final MenuAction menu) {
        if (menu == null || menu.getAction().trim().isEmpty()) {
            return false;
        }

        final Class base = this.getClass();

        final List<String> menuParams = new ArrayList<>();
        // For showURL the whole parameter string is kept as one argument, so a URL containing
        // commas is not cut apart. Every other action splits its parameters on commas and drops
        // empty pieces; an empty parameter string gives no arguments.
        if (menu.getAction().equalsIgnoreCase("showURL")) {
            if (!menu.getParams().isEmpty()) {
                menuParams.add(menu.getParams());
            }
        } else {
            for (String param : menu.getParams().split(",")) {
                if (!param.isEmpty()) {
                    menuParams.add(param);
                }
            }
        }

        final List<Object> methodParams = new ArrayList<>();
        methodParams.add(menu);
        methodParams.addAll(menuParams);
        // The exact signature is MenuAction followed by one String per parameter. For example,
        // action "showList" with params "12" gives showList(MenuAction, String) and the call
        // showList(menu, "12").
        Class<?>[] methodClasses = new Class[methodParams.size()];
        methodClasses[0] = MenuAction.class;
        for (int j = 1; j < methodParams.size(); j++) {
            methodClasses[j] = methodParams.get(j).getClass();
        }

        List<Object> varArgParams = new ArrayList<>();
        varArgParams.add(menu);
        // This second signature is the fallback for methods declared as (MenuAction, String...):
        // all parameters travel as one String array, so it matches whatever the parameter count
        // is.
        varArgParams.add(menuParams.toArray(new String[menuParams.size()])); // varargs are encoded as arrays
        Class<?>[] varArgClasses = new Class[varArgParams.size()];

        varArgClasses[0] = MenuAction.class;
        for (int j = 1; j < varArgParams.size(); j++) {
            varArgClasses[j] = varArgParams.get(j).getClass();
        }

        try {
            if (methodParams.size() > 0) {
                // getMethod finds only public methods, including inherited ones, on the runtime
                // subclass. Actions therefore have to be public methods whose parameter types
                // match exactly.
                if (methodExists(base, menu.getAction(), methodClasses)) {
                    final Method method = base.getMethod(menu.getAction(), methodClasses);
                    method.invoke(this, methodParams.toArray());
                } else {
                    final Method method = base.getMethod(menu.getAction(), varArgClasses);
                    method.invoke(this, varArgParams.toArray());
                }
            } else {
                final Method method = base.getMethod(menu.getAction());
                method.invoke(this);
            }
        } catch (SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }

        // send analytics event about menu action
        SOAnalyticsHelper.sendEvent(this, menu.getName());
        return true;
    }

    /**
     * Probes for the method without throwing, so the caller can pick between the exact signature
     * and the varargs one.
     */
    private boolean methodExists(Class<?> classObj, String methodName, Class<?>[] params) {
        boolean exists = false;
        try {
            classObj.getMethod(methodName, params);
            exists = true;
        } catch (NoSuchMethodException e) {
        }
        return exists;
    }

    // actions launchers
    @Override
    public void onMenuClicked(MenuAction menu) {
        // Menu clicks from the home screen go through the same PIN check and dispatch as drawer
        // clicks.
        validateAndRunMethod(menu);
    }

    @Override
    public void showAccount(final MenuAction menu) {
        onShowAccount(menu);
    }

    @Override
    public void showAdminEmail(final MenuAction menu) {
        onShowAdminEmail(menu);
    }

    @Override
    public void showAdminPhone(final MenuAction menu) {
        onShowAdminPhone(menu);
    }

    @Override
    public void showContacts(final MenuAction menu) {
        onShowContacts(menu);
    }

    @Override
    public void showEvent(final MenuAction menu, final String id) {
        // Long.parseLong throws NumberFormatException for a non-numeric id; through reflection
        // that surfaces as InvocationTargetException in runMethodFromMenu.
        onShowEvent(menu, Long.parseLong(id));
    }

    @Override
    public void showEvents(final MenuAction menu) {
        onShowEvents(menu);
    }

    @Override
    public void showEventsFavourite(final MenuAction menu) {
        onShowEventsFavourite(menu);
    }

    @Override
    public void showEventsTop(final MenuAction menu) {
        onShowEventsTop(menu);
    }

    @Override
    public void showHome(final MenuAction menu) {
        // This and the other launchers that ignore the menu argument still take it, because the
        // reflective call always passes the MenuAction first.
        onShowHome();
    }

    @Override
    public void showList(final MenuAction menu, final String id) {
        onShowList(Long.parseLong(id));
    }

    @Override
    public void showListElement(final MenuAction menu, final String id) {
        onShowListElement(Long.parseLong(id));
    }

    @Override
    public void showLogin(final MenuAction menu) {
        onShowLogin();
    }

    @Override
    public void showLogout(final MenuAction menu) {
        onShowLogout();
    }

    @Override
    public void showMediaGauges(final MenuAction menu) {
    }

    @Override
    public void showPagesByCategory(final MenuAction menu, final String id) {
        onShowPagesByCategory(menu, Long.parseLong(id));
    }

    @Override
    public void showPolls(final MenuAction menu) {
        onShowPolls(menu);
    }

    @Override
    public void showPushMessages(final MenuAction menu) {
        onShowPushMessages(menu);
    }

    @Override
    public void showPushSettings(final MenuAction menu) {
        onShowPushSettings(menu);
    }

    @Override
    public void showResolutions(final MenuAction menu) {
        onShowResolutions(menu);
    }

    @Override
    public void showText(final MenuAction menu, final String id) {
        onShowText(Long.parseLong(id));
    }

    @Override
    public void showURL(final MenuAction menu, final String url) {
        // The URL arrives unsplit, because runMethodFromMenu keeps showURL's parameter string
        // whole.
        onShowURL(url);
    }

    @Override
    public void showTasksList(final MenuAction menu) {
        onShowTaskList(menu);
    }

    @Override
    public void showReportsList(final MenuAction menu) {
        onShowReportsList(menu);
    }

    @Override
    public void addNewReport(final MenuAction menu) {
        onAddNewReport(menu);
    }

    @Override
    public void addNewTask(final MenuAction menu) {
        onAddNewTask(menu);
    }

    //endregion

    // region Launcher methods implementation
    public void onShowAccount() {
        // Does nothing when no user is logged in.
        if (UserPreferences.getInstance().hasUser()) {
            attachFragment(WMUserFragment.newInstance(getString(R.string.toolbar_user), UserPreferences.getInstance().getName()), "WMUserFragment", false);
            setupStatusBarColor(false);
        }
    }

    /**
     * Without a logged-in user nothing happens. With one, a PIN is requested on top of any check
     * already made in validateAndRunMethod; a failed entry leaves the current screen unchanged,
     * and no toast is shown.
     */
    public void onShowAccount(final MenuAction menu) {
        if (UserPreferences.getInstance().hasUser()) {
            PinValidator.validate(this, new PinValidator.ValidationListener() {
                @Override
                public void onPinValidated(boolean success) {
                    if (success) {
                        attachFragment(UserAccountFragment.newInstance(menu.getName(), UserPreferences.getInstance().getName()), "UserAccountFragment", false);
                        setupStatusBarColor(false);
                    }
                    hideKeyboard();
                }
            });
        }
    }

    /**
     * Does nothing in this class; the next three methods are empty too, and a subclass can
     * override any of them.
     */
    public void onShowTaskList(final MenuAction menu) {
    }

    public void onShowReportsList(final MenuAction menu) {
    }

    public void onAddNewTask(final MenuAction menu) {
    }

    public void onAddNewReport(final MenuAction menu) {
    }

    /**
     * Like most top-level launchers, this clears the back stack, forces an opaque toolbar and
     * replaces the container content, so the new screen becomes the root.
     */
    public void onShowAdminEmail(final MenuAction menu) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(UrlHtmlFragment.newInstance("Kontakt", "mails"), "UrlHtmlFragment", false);
    }

    public void onShowAdminPhone(final MenuAction menu) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(UrlHtmlFragment.newInstance("Kontakt", "phones"), "UrlHtmlFragment", false);
    }

    public void onShowContacts(final MenuAction menu) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(ContactFragment.newInstance(menu.getName()), "ContactFragment", false);
    }

    public void onShowEvent(final MenuAction menu, final long eventId) {
        // An id with no stored event is ignored, and the current screen stays as it is.
        if (CustomMObjects.getEvent(eventId) != null) {
            clearBackStack();
            setupStatusBarColor(false);
            attachFragment(WMEventsPagerFragment.newInstance(eventId), "WMEventsPagerFragment", false);
        }
    }

    public void onShowEvents(final MenuAction menu) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMEventsListFragment.newInstance(menu.getName(), null), "WMEventsListFragment", false);
    }

    /**
     * Favourites and top events share one program screen; the boolean picks which events it limits
     * itself to.
     */
    public void onShowEventsFavourite(final MenuAction menu) {
        setupEventsView(menu, true);
    }

    public void onShowEventsTop(final MenuAction menu) {
        setupEventsView(menu, false);
    }

    /**
     * The back stack is cleared before the home fragment is attached. The slider toggle decides
     * between the slider home and the default home.
     */
    public void onShowHome() {
        clearBackStack();
        if (MObjects.isSliderToggleEnabled()) {
            onShowSliderHome();
        } else {
            onShowDefaultHome();
        }
    }

    protected void onShowDefaultHome() {
        // Reusing the fragment found under the tag avoids building a second home instance when one
        // is already attached.
        Fragment newFragment = getFragmentIfExist("WMHomeFragment");
        if (newFragment == null) {
            newFragment = startFragment = WMHomeFragment.newInstance(getString(R.string.toolbar_start_title), getString(R.string.toolbar_start_subtitle));
        }
        // Unlike most launchers, home does not call setupStatusBarColor, so the toolbar keeps
        // whatever mode the home fragment or an earlier screen set.
        attachFragment(newFragment, "WMHomeFragment");
    }

    protected void onShowSliderHome() {
        Fragment newFragment = getFragmentIfExist("WMHomeSliderFragment");
        if (newFragment == null) {
            newFragment = startFragment = WMHomeSliderFragment.newInstance(getString(R.string.toolbar_start_title), getString(R.string.toolbar_start_subtitle));
        }
        attachFragment(newFragment, "WMHomeSliderFragment");
    }

    public void onShowList(final long listId) {
        // The list is read first, and its name is used as the screen title.
        lists list = MObjects.getList(listId);
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMListFragment.newInstance(list.getName(), null, listId), "WMListFragment", false);
    }

    public void onShowListElement(final long id) {
        lists_elements element = MObjects.getListElement(id);
        if (element != null) {
            clearBackStack();
            setupStatusBarColor(false);
            // The pager is built from the stored element's own id rather than directly from the
            // parsed argument.
            attachFragment(WMListElementPagerFragment.newInstance(element.getId().longValue()), "WMListElementPagerFragment", false);
        }
    }

    public void onShowLogin() {
        // When a user is already logged in, the login action turns into a logout prompt.
        if (!UserPreferences.getInstance().hasUser()) {
            clearBackStack();
            setupStatusBarColor(false);
            attachFragment(WMLoginFragment.newInstance(getString(R.string.toolbar_login), null), "WMLoginFragment", false);
        } else {
            logOutPrompt(UserPreferences.getInstance().getName());
        }
    }

    public void onShowLogout() {
        if (UserPreferences.getInstance().hasUser()) {
            logOutPrompt(UserPreferences.getInstance().getName());
        }
    }

    public void onShowResolutions(final MenuAction menu) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(ResolutionListFragment.newInstance(menu.getName()), "ResolutionListFragment", false);
    }

    public void onShowPagesByCategory(final MenuAction menu, final Long id) {
        clearBackStack();
        setupStatusBarColor(false);
        // Category pages and single text pages share the tag "SOPageFragment".
        attachFragment(WMPageFragment.newCategoryInstance(menu.getName(), null, id.longValue()), "SOPageFragment", false);
    }

    public void onShowPolls(final MenuAction menu) {
        // Polls keep the current screen: the list is pushed onto the back stack without clearing
        // it and without changing the toolbar color.
        attachFragment(SurveyListFragment.newInstance(getString(R.string.toolbar_polls)), "FragmentListSurvey", true);
    }

    public void onShowPushMessages(final MenuAction menu) {
    }

    /**
     * A toolbar subtitle is not set here; the second argument is passed as null.
     */
    public void onShowPushSettings(final MenuAction menu) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMPushSettingsFragment.newInstance(menu.getName(), null), "WMPushSettingsFragment", false);
    }

    public void onShowText(final long pageId) {
        pages page = CustomMObjects.getPage(pageId);
        if (page != null) {
            clearBackStack();
            setupStatusBarColor(false);
            attachFragment(WMPageFragment.newInstance(page.getName(), null, pageId), "SOPageFragment", false);
        }
    }

    /**
     * The URL opens outside the fragment container through SOHelper, and the back stack is not
     * touched.
     */
    public void onShowURL(final String url) {
        SOHelper.openTabURL(this, url);
    }
    //endregion

    //region Protected methods for custom actions/fragments
    protected void setupEventsView(final MenuAction menu, final boolean onlyFavourites) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMProgramFragment.newInstance(menu.getName(), null, onlyFavourites), "WMProgramFragment", false);
    }

    /**
     * Subclasses can return their own SubMenuActivity subclass here.
     */
    protected Class<? extends SubMenuActivity> getSubMenuClass() {
        return SubMenuActivity.class;
    }
    //endregion

    //region Android classic UI 'transactions' without removing existing views
    public void setupListElementView(final long listId, final long elementId, final long categoryId) {
        lists_elements element = MObjects.getListElement(elementId);
        if (element != null) {
            setupStatusBarColor(false);
            attachFragment(WMListElementPagerFragment.newInstance(listId, elementId, categoryId), "WMListElementPagerFragment", true);
        }
    }

    public void setupEventView(final String title, final long eventId) {
        events element = CustomMObjects.getEvent(eventId);
        if (element != null) {
            setupStatusBarColor(false);
            attachFragment(WMEventsPagerFragment.newInstance(title, eventId), "WMEventsPagerFragment", true);
        }
    }

    /**
     * No lookup is done, so the events list is always pushed.
     */
    public void setupCommunityEvents(final String title, final String subtitle) {
        setupStatusBarColor(false);
        attachFragment(WMEventsListFragment.newInstance(title, subtitle), "WMEventsListFragment", true);
    }

    public void setupNewsView(final long listId) {
        // This reads the list from CustomMObjects, whereas onShowList reads from MObjects.
        lists list = CustomMObjects.getList(listId);
        setupStatusBarColor(false);
        attachFragment(WMListFragment.newInstance(list.getName(), null, listId), "WMListFragment", true);
    }

    /**
     * Opens a fixed web page in an external viewer through ACTION_VIEW instead of a fragment.
     */
    private void setupNewsView() {
        String url = "https://www.facebook.com/examplecompany";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Does nothing when no user is logged in. Otherwise the user fragment is pushed onto the back
     * stack, unlike onShowAccount, which replaces the content.
     */
    public void setupUserView() {
        if (UserPreferences.getInstance().hasUser()) {
            attachFragment(WMUserFragment.newInstance(getString(R.string.toolbar_user), UserPreferences.getInstance().getName()), "WMUserFragment", true);
            setupStatusBarColor(false);
        }
    }

    public void setupUserAvatarView() {
        // clearBackStack runs before the new fragment is pushed; in this class clearBackStack is
        // empty, so the effect depends on a subclass.
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMPhotoUploadFragment.newInstance(getString(R.string.toolbar_upload_media), null), "WMPhotoUploadFragment.TAG", true);
    }

    public void setupUserAvatarView(final WMUserFragment userFragment) {
        clearBackStack();
        setupStatusBarColor(false);
        final WMPhotoUploadFragment fragment = WMPhotoUploadFragment.newInstance(getString(R.string.toolbar_upload_media), null);
        // With the target set, the upload fragment can reach the user fragment through
        // getTargetFragment; request code 0 is passed along with it.
        fragment.setTargetFragment(userFragment, 0);
        attachFragment(fragment, "WMPhotoUploadFragment.TAG", true);
    }

    /**
     * The poll and resolution screens clear the back stack and then push a new entry, so Back from
     * them leads to what the stack held after clearing.
     */
    public void setupPoll(final String name, final long id) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(SurveyFragment.newInstance(name, id), "SurveyFragment", true);
    }

    public void setupResolution(final String title, final String subtitle, final long id) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(ResolutionFragment.newInstance(title, subtitle, id), "ResolutionFragment", true);
    }
    //endregion

    public void refreshFragmentList() {
    }

    /**
     * Does nothing in this class; login and logout actions for a logged-in user end up here.
     */
    protected void logOutPrompt(final String username) {

    }

    /**
     * Every view that uses this activity as its click listener triggers back navigation.
     */
    @Override
    public void onClick(final View v) {
        onBackPressed();
    }

    /**
     * Does nothing in this class, although almost every top-level launcher calls it before
     * attaching its fragment.
     */
    protected void clearBackStack() {
    }

    @Override
    public void onLocationChanged() {
    }

    /**
     * The fade pair is applied right after the start call, so it is the transition used for every
     * activity started from this class.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.faster_fade_in, R.anim.faster_fade_out);
    }

    @Override
    public void finish() {
        // The same fade pair is applied when this activity closes, so opening and closing look
        // alike.
        super.finish();
        overridePendingTransition(R.anim.faster_fade_in, R.anim.faster_fade_out);
    }

}
