/*
 * Main screen shown once a user is logged in. On creation it resets the launcher badge, enables
 * Firebase messaging auto-init and starts the badge service unless one with the same class name is
 * already running. It then routes the launch intent through onNewIntent, so push extras open a
 * task or report in both cases, cold start or running activity. The drawer lists the menus the
 * user is authorised for. The task and report handlers open their screens only when a user is
 * stored and the PIN check passes. An invalid token and logout both wipe user data and return to
 * the login activity.
 */
package pl.wm.luxdom;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import pl.wm.coreguide.BadgeService;
import pl.wm.coreguide.activities.MainActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.libraries.drawer.CustomDividerDrawerItem;
import pl.wm.coreguide.libraries.drawer.CustomPrimaryDrawerItem;
import pl.wm.coreguide.libraries.drawer.DrawerItemFactory;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.home.WMBaseHomeFragment;
import pl.wm.coreguide.modules.pin.PinValidator;
import pl.wm.coreguide.modules.user.UserAccountFragment;
import pl.wm.database.menus;
import pl.wm.luxdom.modules.contact.AddContactFragment;
import pl.wm.luxdom.modules.contact.ContactInfoFragment;
import pl.wm.luxdom.modules.contact.ListContactFragment;
import pl.wm.luxdom.modules.tasking.adding.AddTaskFragment;
import pl.wm.luxdom.modules.tasking.list.ListTaskFragment;
import pl.wm.mobilneapi.dao.MenuAction;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MTasks;
import pl.wm.mobilneapi.network.models.Task;
import pl.wm.mobilneapi.util.ToastHelper;

public class LActivity extends MainActivity implements DrawerItemFactory {

    private Intent serviceIntent;
    private BadgeService badgeService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the launcher icon badge count to zero every time this activity is created.
        ShortcutBadger.applyCount(this, 0);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // Badge service
        badgeService = new BadgeService();
        // Start service
        serviceIntent = new Intent(this, badgeService.getClass());
        // The service is started only when no running service reports the same fully qualified
        // class name.
        if(!isMyServiceRunning(badgeService.getClass())) {
            startService(serviceIntent);
        }
        // Passing the launch intent here sends a notification tap on a cold start down the same
        // path as one arriving while the activity already exists.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startAfterPush(intent);
        Log.i("TEST", "NEW INTENT");
    }

    /**
     * Reads the ids as strings from the extras; when both are present, notification_item_id is
     * parsed last and wins. Example: notification_id "5" and notification_item_id "9" give id 9.
     */
    public void startAfterPush(Intent intent) {
        Bundle extras = intent.getExtras();
        if(extras != null) {
            String type = extras.getString("notification_type");
            String notification_id = extras.getString("notification_id");
            String notification_item_id = extras.getString("notification_item_id");

            long id = 0;
            if (notification_id != null) id = Long.parseLong(notification_id);
            if (notification_item_id != null) id = Long.parseLong(notification_item_id);
            // An id of 0 or below, or no id at all, fetches nothing. A type of "report" fetches a
            // report with fromTask false; any other type, or none, fetches a task with fromTask
            // true.
            if (id > 0) {
                if (type != null && type.equals("report"))
                    MConnection.get().getReport(id, getPushCallback(false));
                else
                    MConnection.get().getTask(id, getPushCallback(true));
            }
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so none is cut off before the
        // class-name comparison.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void setupDrawer() {
        DrawerManager.getInstance().setupToolbar(this, toolbar).setupDrawer(this, this);
    }

    /**
     * Each of these menu handlers does nothing without a stored user. With a user, the fragment is
     * attached only after the PIN check reports success, and the status bar color is then set.
     */
    @Override
    public void onShowTaskList(final MenuAction menu) {
        if (UserPreferences.getInstance().hasUser()) {
            PinValidator.validate(this, new PinValidator.ValidationListener() {
                @Override
                public void onPinValidated(boolean success) {
                    if (success) {
                        attachFragment(ListTaskFragment.newInstance(getString(R.string.list_task)), "ListTaskFragment");
                        setupStatusBarColor(false);
                    }
                }
            });
        }
    }

    @Override
    public void onShowReportsList(final MenuAction menu) {
        if (UserPreferences.getInstance().hasUser()) {
            PinValidator.validate(this, new PinValidator.ValidationListener() {
                @Override
                public void onPinValidated(boolean success) {
                    if (success) {
                        attachFragment(ListContactFragment.newInstance(getString(R.string.list_not)), "ListTaskFragment");
                        setupStatusBarColor(false);
                    }
                }
            });
        }
    }

    @Override
    public void onAddNewReport(final MenuAction menu) {
        if (UserPreferences.getInstance().hasUser()) {
            PinValidator.validate(this, new PinValidator.ValidationListener() {
                @Override
                public void onPinValidated(boolean success) {
                    if (success) {
                        attachFragment(AddContactFragment.newInstance(getString(R.string.add_not)), "AddContactFragment");
                        setupStatusBarColor(false);
                    }
                }
            });
        }
    }

    @Override
    public void onAddNewTask(final MenuAction menu) {
        if (UserPreferences.getInstance().hasUser()) {
            PinValidator.validate(this, new PinValidator.ValidationListener() {
                @Override
                public void onPinValidated(boolean success) {
                    if (success) {
                        attachFragment(AddTaskFragment.newInstance(getString(R.string.add_new_task)), "AddTaskFragment");
                        setupStatusBarColor(false);
                    }
                    // Unlike the other handlers, this one hides the keyboard whether the PIN check
                    // passed or failed.
                    hideKeyboard();
                }
            });
        }
    }

    /**
     * Loads the menus for group 1, filtered to those the user is authorised for, and keeps their
     * order. Headers and elements become primary items and separators become dividers. A menu of
     * any other kind gets no drawer item.
     */
    @Override
    public ArrayList<IDrawerItem> getDrawerItems(Context context) {
        ArrayList<IDrawerItem> drawerItems = new ArrayList<>();
        List<menus> menus = UserPreferences.getInstance().getAuthMenus(CustomMObjects.getAllMenus(context, 1));
        for (menus menu : menus) {
            if (menu.isHeader() || menu.isElement()) {
                drawerItems.add(new CustomPrimaryDrawerItem(menu));
            } else if (menu.isSeparator()) {
                drawerItems.add(new CustomDividerDrawerItem());
            }
        }
        return drawerItems;
    }

    @Override
    public void onShowHome() {
        // Clearing the back stack first makes home the root, so Back from home does not return to
        // an earlier screen.
        clearBackStack();
        onShowDefaultHome();
    }

    @Override
    public void onShowPushSettings(MenuAction menu) {
        // The back stack is cleared and the settings screen is attached without a back-stack
        // entry, so it replaces whatever was shown.
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(LWMPushSettingsFragment.newInstance(menu.getName(), null), "WMPushSettingsFragment", false);
    }

    @Override
    public void onShowLogin() {
    }

    @Override
    public void onShowText(long id){
        // Opens the add-task form without a back-stack entry, whatever id is passed.
        attachFragment(AddTaskFragment.newInstance(getString(R.string.add_new_task)), "AddTaskFragment", false);
    }

    @Override
    protected void onShowDefaultHome() {
        // Reuses the home fragment already held under the "WMHomeFragment" tag. A new
        // LHomeFragment is created, and kept as startFragment, only when none exists.
        Fragment newFragment = getFragmentIfExist("WMHomeFragment");
        if (newFragment == null) {
            newFragment = LHomeFragment.newInstance(getString(R.string.toolbar_start_title), getString(R.string.toolbar_start_subtitle));
            startFragment = (WMBaseHomeFragment) newFragment;
        }
        attachFragment(newFragment, "WMHomeFragment");
    }

    /**
     * Handles the task or report fetched for a push. Only the first task in the response is shown,
     * and a null or empty list shows nothing. If a ContactInfoFragment already fills the
     * container, Back is pressed first, so the new one replaces it rather than stacking on it.
     * fromTask is passed through to tell the detail screen which kind was fetched.
     */
    private MBaseCallback<MTasks> getPushCallback(final boolean fromTask){
        return new MBaseCallback<MTasks>(){
            @Override
            protected void onMSuccess(MTasks data) {
                List<Task> tasks = data.getTasks();
                if (tasks != null && !tasks.isEmpty()){
                    Task task = tasks.get(0);
                    Fragment contactInfoFragment = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
                    if (contactInfoFragment instanceof ContactInfoFragment){
                        onBackPressed();
                    }
                    attachFragment(ContactInfoFragment.newInstance(task, fromTask), "ContactInfoFragment", false);
                }
            }

            @Override
            public void onMError(String errorMessage) {

            }
        };
    }

    /**
     * Clears the stored user, the account screen's state and the PIN state, shows a toast, then
     * finishes this activity, deletes user data and opens login.
     */
    @Override
    protected void onInvalidToken() {
        UserPreferences.getInstance().logout();
        UserAccountFragment.logout();
        PinValidator.logout();
        ToastHelper.showCenter(this, getString(R.string.toast_invalid_token), false);
        finish();
        MObjects.deleteUserData();
        startActivity(new Intent(this, LLaunchLoginActivity.class));
    }

    @Override
    protected void onLogout() {
        // Runs the base logout and then the same teardown as an invalid token, without the toast.
        super.onLogout();
        finish();
        MObjects.deleteUserData();
        startActivity(new Intent(this, LLaunchLoginActivity.class));
    }

    /**
     * Every call of this three-argument form hides the soft keyboard 500 ms after the fragment is
     * attached. The no-argument Handler posts to the looper of the calling thread.
     */
    @Override
    public void attachFragment(Fragment fragment, String tag, boolean addToBackStack) {
        super.attachFragment(fragment, tag, addToBackStack);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.hideKeyboard(LActivity.this);
            }
        }, 500);
    }
}
