package pl.wm.mobilneapi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.wm.mobilneapi.util.CustomHeaderConfiguration;

/**
 * Registered by Application for ACTION_LOCALE_CHANGED: the Language header of later API requests
 * follows the new locale.
 */
public class LocaleBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CustomHeaderConfiguration.initialize(context);
    }
}
