/*
 * Sets up the app's shared services when the process starts: Firebase, the network connection,
 * device settings, the custom icon font, a stored device identifier, a comment sync and analytics.
 * The steps in onCreate run in order. The device identifier is stored only after SODeviceSettings
 * exists, and the comment sync runs only after MConnection is initialised. MultiDex is installed
 * earlier, in attachBaseContext, before any of these steps.
 */
package pl.wm.coreguide;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.iconics.Iconics;

import pl.wm.coreguide.activities.MainActivity;
import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.mobilneapi.app.Application;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.fcm.DeviceUuidFactory;

public class SOApplication extends Application {

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Casts the activity's application, so it throws ClassCastException if that application is not
     * an SOApplication.
     */
    public static SOApplication get(FragmentActivity activity) {
        return (SOApplication) activity.getApplication();
    }

    /**
     * Returns null until onCreate has reached initAnalytics.
     */
    public FirebaseAnalytics getAnalytics(){
        return firebaseAnalytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Firebase init
        FirebaseApp.initializeApp(this);

        // Connection init
        MConnection.init(this);

        // Settings init
        SODeviceSettings.initInstance(getApplicationContext());

        // Iconics registering
        registerCustomFonts();

        // Init Device ID
        initDeviceId();

        // Sync comments
        MConnection.get().syncComments();

        // init Analytics
        initAnalytics();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes from secondary dex files can be loaded during
        // initialisation.
        MultiDex.install(this);
    }

    public void refreshLists() {
    }

    public Class<?> getClassToIntent() {
        return MainActivity.class;
    }

    private void initDeviceId() {
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        SODeviceSettings.getInstance().setDeviceIdentifier(deviceUuidFactory.getDeviceUuid());
    }

    private void initAnalytics(){
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /* PROTECTED */

    @Override
    protected void initImageLoader(){
        SOImageConfiguration.init(this);
    }

    /* PRIVATE */

    private void registerCustomFonts() {

        Iconics.registerFont(new SOFont());
    }
}
