/*
 * Checks that the main screen keeps ProximityManager's current best location in step with device
 * fixes while it is resumed. Location permissions and an enabled GPS provider are set up before
 * the screen starts, and fixes are then fed through the shadow LocationManager. The main looper's
 * clock is advanced 11 seconds before each new fix, because fixes are taken at least 10 seconds
 * apart. A fix sent while the screen is paused is ignored, and listening resumes on resume without
 * a stop in between.
 */
package pl.wm.luxdom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pl.wm.mobilneapi.data.managers.ProximityManager;

/**
 * J14: while the main screen is showing, the device's location is kept for the screens that use
 * it (ProximityManager.getCurentBestLocation).
 */
public class LocationJobsTest extends AppHarness {

    private static Location at(double latitude, double longitude) {
        // Each fix is stamped with both wall-clock and elapsed-realtime time when it is built, so
        // every new fix is newer than the one before it.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void theMainScreenFollowsTheDeviceLocationWhileShowing() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the screen is created so that it can register for updates
        // when it resumes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager device = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This fix is sent before the screen exists, so the first assertion relies on the last
        // known location being picked up at start.
        shadowOf(device).simulateLocation(at(52.2297, 21.0122));

        signIn(9001, 2222);
        // setup runs create, start and resume, so by the next line the screen is listening.
        ActivityController<LActivity> main = Robolectric.buildActivity(LActivity.class).setup();
        assertEquals(new LatLng(52.2297, 21.0122), ProximityManager.getCurentBestLocation());

        // ProximityManager takes fixes at least 10 s apart.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        shadowOf(device).simulateLocation(at(52.4064, 16.9252));
        // Delivers the queued location callback before the value is read.
        ShadowLooper.idleMainLooper();
        assertEquals(new LatLng(52.4064, 16.9252), ProximityManager.getCurentBestLocation());

        // Paused, the screen stops listening.
        main.pause();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        shadowOf(device).simulateLocation(at(50.0647, 19.9450));
        ShadowLooper.idleMainLooper();
        // The fix sent while paused is not taken, so the location stays at the previous one.
        assertEquals(new LatLng(52.4064, 16.9252), ProximityManager.getCurentBestLocation());

        // Resumed without having stopped (a dialog covered it), it listens again.
        main.resume();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        shadowOf(device).simulateLocation(at(54.3520, 18.6466));
        ShadowLooper.idleMainLooper();
        assertEquals(new LatLng(54.3520, 18.6466), ProximityManager.getCurentBestLocation());
    }
}
