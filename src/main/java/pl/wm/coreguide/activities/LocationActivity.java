/*
 * Ties location tracking to the activity lifecycle through a Google API client and a proximity
 * manager. onStart checks the fine and coarse location permissions, prompting if any is missing,
 * and once none is missing connects the client and starts the proximity manager. When the
 * connection completes, onConnected registers a high-accuracy location request whose listener is
 * the shared LocationManager, not this activity. A permission answer re-runs the check without
 * prompting, and onStop disconnects and stops tracking only while the permissions are still held.
 */
package pl.wm.coreguide.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.TimeUnit;

import pl.wm.coreguide.utils.LocationManager;
import pl.wm.coreguide.utils.PermissionUtils;
import pl.wm.mobilneapi.data.managers.ProximityManager;

/**
 * Requests location update from Google's Location Manager
 */
public abstract class LocationActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private static final String TAG = "LocationActivity";

    // minimal distance to get update
    private static final int DEFAULT_DISPLACEMENT = 25; // meters

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to this class's
     * own prompt.
     */
    private static final int PERMISSION_LOCATION_REQUEST = 105;

    // Time between next presence update
    private static final long DEFAULT_INTERVAL = TimeUnit.SECONDS.toMillis(20);

    /**
     * Built in onCreate, connected in startLocationUpdates and disconnected in
     * stopLocationUpdates.
     */
    protected GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // addApiIfAvailable lets the client be built and connected even when the location API
        // cannot be added.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApiIfAvailable(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // true: a missing permission brings up the system prompt on each start until it is
        // granted.
        requestLocationUpdates(true);
    }

    protected void requestLocationUpdates(boolean askUser) {
        if (hasPermissions(askUser)) {
            startLocationUpdates();
        }
    }

    protected void startLocationUpdates() {
        // connect() is skipped when already connected; the location request itself is only made in
        // onConnected after the connection completes.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        // An IllegalArgumentException from starting the proximity manager is swallowed so start-up
        // still finishes.
        try {
            ProximityManager.getInstance(this).start(this);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Returns true only when the missing-permission array is null or empty. With callRequest set,
     * a non-empty array goes to the system prompt, whose answer arrives later in
     * onRequestPermissionsResult; this call still returns false.
     */
    private boolean hasPermissions(boolean callRequest) {

        boolean hasPermissions = true;

        String[] permissions = PermissionUtils.getMissingPermissions(this,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        );

        if (permissions != null && permissions.length != 0) {
            hasPermissions = false;
        }

        if (!hasPermissions && callRequest) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_LOCATION_REQUEST);
            hasPermissions = false;
        }

        return hasPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the answer on, so a screen that asked for its own rights hears it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are not read here; onLocationPermissionsGranted re-checks the permissions
        // itself.
        switch (requestCode) {
            case PERMISSION_LOCATION_REQUEST:
                onLocationPermissionsGranted();
                break;
        }
    }

    protected void onLocationPermissionsGranted() {
        // false keeps a refused prompt from reopening at once, which would loop between the prompt
        // and this callback.
        requestLocationUpdates(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checked without prompting, so stopping never asks the user; with permissions missing
        // nothing is stopped.
        if (hasPermissions(false)) {
            stopLocationUpdates();
        }
    }


    protected void stopLocationUpdates() {
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        ProximityManager.getInstance(this).stop(this);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // With the defaults, updates arrive at most every 20 s (interval and fastest interval are
        // equal) and only after a move of at least 25 m.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setSmallestDisplacement(getSmallestDisplacement())
                .setInterval(getUpdatesInterval())
                .setFastestInterval(getUpdatesInterval());

        // Either permission is enough here, whereas hasPermissions needs neither missing; with
        // both absent no request is made.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, locationRequest, LocationManager.get());
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    // OVERRIDE

    protected boolean isLocationUpdateEnabled() {
        return false;
    }

    /**
     * Sets interval of  location updates from Google
     */
    protected long getUpdatesInterval() {
        // 20 seconds, i.e. 20000 ms, used as both the normal and the fastest interval in
        // onConnected.
        return DEFAULT_INTERVAL;
    }

    /**
     * Sets minimal displacement between received updates
     */
    protected int getSmallestDisplacement() {
        // 25 metres, passed as the smallest displacement in onConnected.
        return DEFAULT_DISPLACEMENT;
    }

    // ABSTRACT

    public abstract void onLocationChanged();

}
