/*
 * Sets up the app's process-wide singletons when the process starts and tears some of them down at
 * termination. onCreate builds one Configuration and hands it to the asset image manager, the API
 * layer and the font setup. It then registers a receiver for system locale changes and stores a
 * device identifier. onLowMemory frees only the image loader's in-memory cache.
 */
package pl.wm.mobilneapi.app;

import android.content.Intent;
import android.content.IntentFilter;

import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.mobilneapi.Configuration;
import pl.wm.mobilneapi.MobileApi;
import pl.wm.mobilneapi.UserCache;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.fcm.DeviceUuidFactory;
import pl.wm.mobilneapi.network.fcm.MDeviceSettings;
import pl.wm.mobilneapi.ui.helpers.AssetsImageManager;
import pl.wm.mobilneapi.ui.helpers.MFontConfiguration;
import pl.wm.mobilneapi.ui.helpers.MImageConfiguration;
import pl.wm.mobilneapi.util.CustomHeaderConfiguration;
import pl.wm.mobilneapi.util.SharedPrefsCache;

public class Application extends android.app.Application {

    /**
     * Kept as a field so onTerminate can unregister the same receiver instance that onCreate
     * registered.
     */
    LocaleBroadcastReceiver localeBroadcastReceiver;

    @Override
    public void onCreate() {

        CustomHeaderConfiguration.initialize(getApplicationContext());
        super.onCreate();
        UserPreferences.initInstance(getApplicationContext());
        localeBroadcastReceiver = new LocaleBroadcastReceiver();
        Configuration configuration = new Configuration.Builder(this).create();
        SharedPrefsCache.init(this);
        MConnection.init(this);
        initImageLoader();
        AssetsImageManager.init(this, configuration);
        MobileApi.initialize(configuration, true);
        UserCache.initialize(this);
        MFontConfiguration.init(this, configuration);
        registerReceiver(localeBroadcastReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        MDeviceSettings.initInstance(getApplicationContext());
        // Must run after MDeviceSettings.initInstance, because initDeviceId reads
        // MDeviceSettings.getInstance().
        initDeviceId();
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so these disposals and
        // the unregister do not run on real devices.
        super.onTerminate();
        CustomHeaderConfiguration.dispose();
        UserCache.dispose();
        MobileApi.dispose();
        unregisterReceiver(localeBroadcastReceiver);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader.getInstance().clearMemoryCache();
    }

    private void initDeviceId() {
        MDeviceSettings.getInstance().setDeviceIdentifier(new DeviceUuidFactory(this).getDeviceUuid());
    }

    protected void initImageLoader() {
        MImageConfiguration.init(this);
    }


}
