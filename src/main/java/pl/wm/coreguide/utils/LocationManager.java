package pl.wm.coreguide.utils;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

/**
 * Receives the fused location updates that LocationActivity requests and keeps the latest one.
 */
public class LocationManager implements LocationListener {

    private static LocationManager instance = new LocationManager();

    private Location lastLocation;

    public static LocationManager get() {
        return instance;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }
}
