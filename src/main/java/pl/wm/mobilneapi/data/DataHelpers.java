package pl.wm.mobilneapi.data;

import android.graphics.PointF;

import pl.wm.mobilneapi.network.MClient;

/**
 * Helpers for the content database's data: image addresses and map geometry.
 */
public class DataHelpers {

    private static final double EARTH_RADIUS = 6371000;

    /**
     * Address of an image file named in the content database, in the default size "n"
     * (objects.getImageUrl(size) swaps that segment). Null for no name.
     */
    public static String imageUrl(String image) {
        return image == null ? null : MClient.serverUrl("http://media.example/") + "media/images/n/" + image;
    }

    /**
     * The point range metres away from point in the direction bearing, in degrees counter-clockwise
     * from east: 0 east, 90 north, 180 west, 270 south. PointF x is the longitude, y the latitude.
     */
    public static PointF calculateDerivedPosition(PointF point, double range, double bearing) {
        double latitude = Math.toRadians(point.y);
        double longitude = Math.toRadians(point.x);
        double angle = Math.toRadians(90 - bearing);
        double distance = range / EARTH_RADIUS;

        double derivedLatitude = Math.asin(Math.sin(latitude) * Math.cos(distance)
                + Math.cos(latitude) * Math.sin(distance) * Math.cos(angle));
        double derivedLongitude = longitude + Math.atan2(Math.sin(angle) * Math.sin(distance) * Math.cos(latitude),
                Math.cos(distance) - Math.sin(latitude) * Math.sin(derivedLatitude));

        return new PointF((float) Math.toDegrees(derivedLongitude), (float) Math.toDegrees(derivedLatitude));
    }
}
