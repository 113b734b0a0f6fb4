/*
 * Reduces the device's active network, as reported by ConnectivityManager, to one of three int
 * codes.
 */
package pl.wm.luxdom.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * TYPE_NOT_CONNECTED without an active connection, TYPE_WIFI on Wi-Fi, TYPE_MOBILE on any
     * other connected network.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the method
        // returns TYPE_NOT_CONNECTED instead of throwing.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // A network that exists but is still connecting or is disconnecting counts as not
        // connected.
        if (info == null || !info.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }
}
