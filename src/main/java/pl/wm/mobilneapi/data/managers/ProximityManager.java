package pl.wm.mobilneapi.data.managers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

/**
 * Follows the device's location while an activity is on screen (start/stop), and keeps the most
 * recent fix for sorting objects by distance.
 */
public class ProximityManager implements LocationListener {

    private static final long MIN_TIME_MS = 10 * 1000;
    private static final float MIN_DISTANCE_M = 10;

    private static ProximityManager instance;
    private static Location bestLocation;

    private ProximityManager() {}

    public static synchronized ProximityManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProximityManager();
        }
        return instance;
    }

    /**
     * Null until a location is known.
     */
    public static LatLng getCurentBestLocation() {
        Location location = bestLocation;
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Starts updates from every enabled provider. Throws SecurityException without the location
     * permission.
     */
    public void start(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            onLocationChanged(manager.getLastKnownLocation(provider));
            manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
        }
    }

    public void stop(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(this);
    }

    /**
     * A newer fix replaces the kept one.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null && (bestLocation == null || location.getTime() >= bestLocation.getTime())) {
            bestLocation = location;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
