package pl.wm.coreguide.utils;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

/**
 * Receives the fused location updates that LocationActivity requests; nothing reads them.
 */
public class LocationManager implements LocationListener {

    private static LocationManager instance = new LocationManager();

    public static LocationManager get() {
        return instance;
    }

    @Override
    public void onLocationChanged(Location location) {
    }
}
