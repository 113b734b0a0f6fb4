package pl.wm.mobilneapi.network.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A stable id of this installation, sent as "uid" with the push registration. Made once from
 * ANDROID_ID (a random UUID when there is none) and kept in preferences, so it stays the same.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";

    private final String uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            id = (androidId == null ? UUID.randomUUID()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8")))).toString();
            prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
        }
        this.uuid = id;
    }

    public String getDeviceUuid() {
        return uuid;
    }
}
