/*
 * Main screen of the app: hosts fragments in a container, a drawer and a toolbar, and drives the
 * start-up sequence. onCreate authorises the user and checks the remote database version; when a
 * newer version exists a dialog offers a download, whose result comes back through the download
 * listener methods. Every end of that sequence (declined, cancelled, finished, failed or no
 * update) calls onDbDialogGone, which may ask once per process to enable GPS. Back presses pass
 * through the drawer, the newest back listener, the fragment back stack and finally the home
 * fragment before the activity itself closes. Proximity tracking runs between onResume and
 * onPause, and logout clears several user stores before refreshing the drawer.
 */
package pl.wm.coreguide.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;

import de.greenrobot.event.EventBus;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.MarkerHelper;
import pl.wm.coreguide.helper.SOAlerManager;
import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.libraries.eventbus.LoginEvent;
import pl.wm.coreguide.modules.home.WMBaseHomeFragment;
import pl.wm.coreguide.modules.lists.WMListElementWebFragment;
import pl.wm.coreguide.modules.pin.PinValidator;
import pl.wm.coreguide.modules.user.UserAccountFragment;
import pl.wm.mobilneapi.data.managers.ProximityManager;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.InvalidTokenPost;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.MDownloadManager;
import pl.wm.mobilneapi.network.callbacks.MAuthCallback;
import pl.wm.mobilneapi.network.callbacks.MVersionCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;
import pl.wm.mobilneapi.network.callbacks.wrapers.MDbVersion;
import pl.wm.mobilneapi.network.models.RoleUsers;
import pl.wm.mobilneapi.ui.controllers.interfaces.OnFragmentBackOnScreen;

public class MainActivity extends BaseActivity implements MDownloadManager.MDownloadListener {

    public static final int CODE_WRITE_SETTINGS_PERMISSION = 3482;
    public static final int CODE_CHANGE_NETWORK_STATE_PERMISSION = 3472;
    public static final String TAG = "so.wm.pl";
    public static final String MENU_LOCAL_NOTIFICATION = "so.menu.local.notification";

    protected Toolbar toolbar;
    /**
     * Static, so the GPS prompt appears at most once for as long as the process lives, across
     * activity recreations and subclasses.
     */
    private static boolean wasGpsChecked;

    // STATIC

    public static MainActivity get(Context context) {
        // Only valid for a context that is this activity or a subclass; any other context makes
        // the cast throw ClassCastException.
        return (MainActivity) context;
    }

    // STATIC STOP

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bind();
        // Registration is paired with the unregister in onDestroy; it lets onEventMainThread
        // receive InvalidTokenPost events.
        EventBus.getDefault().register(this);
        setupStatusBar();
        setupDrawer();
        authorizeUser();
        // A fresh start shows the home fragment; on recreation the fragment manager already holds
        // the fragments, so only the status bar colour and the arrow toolbar mode are restored.
        // updateDB runs on both paths.
        if (savedInstanceState == null) {
            setupFirstView();
            updateDB();
        } else {
            Fragment newFragment = getFragmentIfExist("WMHomeFragment");
            setupStatusBarColor(newFragment != null);
            // More than one back-stack entry means a screen sits above home, so the toolbar shows
            // a back arrow instead of the drawer icon.
            if (SOHelper.getBackStackCount(this) > 1) {
                displayToolbarMode(DrawerManager.ToolbarMode.ARROW);
            }
            updateDB();
        }
    }

    private void bind() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
    }

    private void authorizeUser() {
        MConnection.get().authorizeUser(new MAuthCallback<MAuth>() {
            @Override
            protected void onInvalidToken() {
                MainActivity.this.onInvalidToken();
            }

            @Override
            protected void onMSuccess(MAuth mAuth) {
                super.onMSuccess(mAuth);
                // The callback may arrive off the main thread, so the RoleUsers event is posted
                // from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new RoleUsers());
                    }
                });
            }
        });
    }

    private void updateDB() {
        MConnection.get().checkDatabaseVersion(new MVersionCallback<MDbVersion>() {

            @Override
            protected void isUpdate(boolean isUpdate, final MDbVersion version) {
                // Push registration below runs whether or not an update exists, but not when the
                // version check fails in onMError.
                if (isUpdate) {
                    showDbDialog(version);
                } else {
                    onDbDialogGone();
                }
                MConnection.get().registerGCM(FirebaseInstanceId.getInstance().getToken(),
                        SODeviceSettings.getInstance().isPushEnable(),
                        SODeviceSettings.getInstance().getCategories());
            }

            @Override
            public void onMError(String s) {
                // A failed version check still ends the start-up sequence, so the GPS prompt can
                // follow.
                onDbDialogGone();
            }
        });
    }

    private void showDbDialog(final MDbVersion version) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.dialog_database_title))
                .content(getString(R.string.dialog_database_text))
                .iconRes(R.drawable.ic_cloud_download)
                .positiveText(getString(R.string.dialog_database_confirm))
                .negativeText(getString(R.string.dialog_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        SOAlerManager.get().showAlertSynchronize(MainActivity.this, R.string.dialog_downloading, R.string.dialog_please_wait);
                        // The download result is reported to onComplete or onFailed, both of which
                        // close the synchronise alert shown just above.
                        MConnection.get().getDownloadManager(version).setListener(MainActivity.this).start();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // cancel() also fires the cancel listener below, so onDbDialogGone can run
                        // twice; wasGpsChecked keeps the GPS prompt from repeating.
                        dialog.cancel();
                        onDbDialogGone();
                    }
                })
                // The back key or a touch outside cancels it too.
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onDbDialogGone();
                    }
                })
                .build();
        // If show() throws a DialogException, the trace is printed and the dialog is skipped.
        try {
            dialog.show();
        } catch (MaterialDialog.DialogException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
        SOAlerManager.get().hide();
        final Toast toast = Toast.makeText(this, getString(R.string.dialog_database_success), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
        // After a successful download the drawer and the visible list are rebuilt from the new
        // data, and push registration is sent again with the current settings.
        refreshDrawer();
        refreshFragmentList();
        MConnection.get().registerGCM(FirebaseInstanceId.getInstance().getToken(),
                SODeviceSettings.getInstance().isPushEnable(),
                SODeviceSettings.getInstance().getCategories());
        onDbDialogGone();
    }

    @Override
    public void onFailed(String s) {
        SOAlerManager.get().hide();
        final Toast toast = Toast.makeText(this, getString(R.string.dialog_database_failed), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
        onDbDialogGone();
    }

    @Override
    public void onProgress(int i) {

    }

    private void onDbDialogGone() {
        // Shows the GPS prompt only if it has not been shown yet in this process and the GPS
        // provider is off.
        if (!wasGpsChecked && !isGpsEnabled()) {
            showGpsDialog();
        }
    }

    private boolean isGpsEnabled() {
        // This is the platform location service, not the LocationManager used by the location
        // activity.
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the GPS provider is tested; network-based location being on does not count.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void showGpsDialog() {
        // Set before show(), so even a dialog that fails to display is not retried.
        wasGpsChecked = true;
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.dialog_gps_title))
                .content(getString(R.string.dialog_gps_text))
                .iconRes(R.drawable.ic_gps)
                .positiveText(getString(R.string.dialog_gps_confirm))
                .negativeText(getString(R.string.dialog_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Opens the system location settings; the dialog does not check the result
                        // on return.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .build();
        try {
            dialog.show();
        } catch (MaterialDialog.DialogException e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Started on every resume, since onPause stops it. Security and argument exceptions from
        // the proximity start are ignored so onResume always completes.
        try {
            ProximityManager.getInstance(this).start(this);
        } catch (SecurityException ignore) {
        }  catch (IllegalArgumentException e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Only SecurityException is caught here, unlike onResume, which also ignores
            // IllegalArgumentException.
            ProximityManager.getInstance(this).stop(this);
        } catch (SecurityException ignore) {
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    // METHODS

    private void setupFirstView() {
        onShowHome();
    }

    protected void setupDrawer() {
        DrawerManager.getInstance().setupToolbar(this, toolbar).setupDrawer(this);
    }

    private void refreshDrawer() {
        DrawerManager.getInstance().refresh();
    }

    @Override
    public void refreshFragmentList() {
        // The start fragment is refreshed only while it exists and is visible.
        if (startFragment != null && startFragment.isVisible()) {
            startFragment.refreshList();
        }
    }

    /**
     * Redraws profile-dependent UI after login or logout: drawer header, drawer items, then the
     * list.
     */
    public void refreshProfile() {
        DrawerManager.getInstance().updateProfile();
        DrawerManager.getInstance().refresh();
        refreshFragmentList();
    }

    // OVERRIDE

    @Override
    protected int getFragmentContainerId() {
        return R.id.content;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the shared alert manager together with the EventBus registration made in
        // onCreate.
        SOAlerManager.get().destroy();
    }

    @Override
    protected void logOutPrompt(String name) {
        new MaterialDialog.Builder(this)
                .title(name)
                .content(getString(R.string.dialog_logout_text))
                .positiveText(getString(R.string.dialog_logout_confirm))
                .negativeText(getString(R.string.dialog_cancel))
                .iconRes(R.drawable.ic_account)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        onLogout();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // close() returning true means the drawer took the press. Otherwise, in order: the newest
        // back listener, then a back-stack pop, then a return to home; only with an empty back
        // stack on the home fragment does the activity close.
        if (!DrawerManager.getInstance().close()) {

            FragmentManager fm = getSupportFragmentManager();
            // isBackOnScreenConsumed returns true whenever the back stack has an entry, so the
            // code below runs only with an empty back stack.
            if (isBackPressConsumed() || isBackOnScreenConsumed(fm)) {
                return;
            }
            Fragment lastFragment = fm.findFragmentById(R.id.content);
            Log.d("lastFragment", lastFragment == null ? "null" : lastFragment.getClass().getSimpleName());
            // Any fragment other than the root one returns to home; on the root,
            // popBackStackImmediate finds nothing to pop and returns false, so super.onBackPressed
            // closes the activity.
            if (lastFragment != null && !isLastFragment(lastFragment)) {
                onShowHome();
            } else if (!fm.popBackStackImmediate()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Tells which fragment is the root of this screen; subclasses override it to match their own
     * root.
     */
    protected boolean isLastFragment(Fragment fragment) {
        return fragment instanceof WMBaseHomeFragment;
    }

    private boolean isBackPressConsumed(List<Fragment> fragmentList) {
        boolean result = false;
        for (Fragment f : fragmentList) {
            if (isBackFragment(f)) {
                OnFragmentBackOnScreen soBaseFragment = (OnFragmentBackOnScreen) f;
                result = soBaseFragment.onBackPressed();
            }

        }
        return result;
    }

    /**
     * Web list elements are excluded even though they implement the back interface.
     */
    public static boolean isBackFragment(Fragment f) {
        return f instanceof OnFragmentBackOnScreen && !(f instanceof WMListElementWebFragment);
    }

    private boolean isBackPressConsumed() {
        // Only the newest listener (the last in the list) is asked, and its answer is returned
        // directly.
        if (backPressedListeners.size() == 0) {
            return false;
        } else {
            Log.d("consumeBack", backPressedListeners.getLast().getClass().getSimpleName());
            return backPressedListeners.getLast().onBackPressed();
        }
    }

    private boolean isBackOnScreenConsumed(FragmentManager fragmentManager) {
        final int backStackCount = fragmentManager.getBackStackEntryCount();
        // Pops one entry first, then tells each back-aware fragment still in the manager whether
        // it is now the newest back listener. The pop alone counts as consuming the press, so true
        // is returned whatever the fragments report.
        if (backStackCount > 0) {
            fragmentManager.popBackStackImmediate();
            int backStackPosition = 0;

            for (Fragment f : fragmentManager.getFragments()) {
                if (f instanceof OnFragmentBackOnScreen) {
                    OnFragmentBackOnScreen soBaseFragment = (OnFragmentBackOnScreen) f;
                    if (soBaseFragment.isBackFragment()) {
                        soBaseFragment.onBackStackChanged(backPressedListeners.getLast().equals(soBaseFragment));
                        Log.d("backstack", backStackPosition + "/" + backStackCount + ", " + backPressedListeners.getLast().getClass().getSimpleName() + " " + f.getClass().getSimpleName() + " " + (backPressedListeners.getLast().equals(soBaseFragment)));
                        // The position counter feeds only the log line above.
                        backStackPosition++;

                    }
                }

            }

            return true;
        }
        return false;
    }


    @Override
    public void onLowMemory() {
        Log.d("lowMemory", "called");
        // Marker data is cleared before the framework handles the low-memory call.
        MarkerHelper.Objects.clear();
        super.onLowMemory();
    }

    @Override
    public void onClick(View v) {
        // A click on any view that uses this activity as its listener takes the same path as the
        // back key.
        onBackPressed();
    }

    /**
     * MBaseCallback posts this after any call's token was refused; a callback that already called
     * onInvalidToken has finished the screen.
     */
    public void onEventMainThread(InvalidTokenPost post) {
        // onEventMainThread is the EventBus naming convention for delivery on the main thread.
        if (!isFinishing()) onInvalidToken();
    }

    // ABSTRACT

    protected void onInvalidToken() {
    }

    /**
     * The stores are cleared before refreshProfile, so the drawer redraws in the logged-out state;
     * the LoginEvent then tells subscribers about the logout.
     */
    protected void onLogout() {
        UserPreferences.getInstance().logout();
        UserAccountFragment.logout();
        PinValidator.logout();
        refreshProfile();
        EventBus.getDefault().post(new LoginEvent(false));
        final Toast toast = Toast.makeText(this, getString(R.string.login_logged_out), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
