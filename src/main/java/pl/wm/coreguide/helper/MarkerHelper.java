/*
 * Builds Google Maps marker icons for map objects, picking a drawable resource by the object's
 * category icon name. getDrawable walks up the category parent chain to the first icon name that
 * matches a drawable, falling back to the "00" icon. Resolved BitmapDescriptors are kept in a
 * shared, static LruCache keyed by the name getFilename produces, so repeated markers of one
 * category reuse one descriptor. getIcon and getMarkerObjects both read the cache first and fill
 * it on a miss. clear() empties it.
 */
package pl.wm.coreguide.helper;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import pl.wm.database.objects;
import pl.wm.database.objects_category;
import pl.wm.mobilneapi.data.MObjects;

public abstract class MarkerHelper {
    public static class Objects {
        // limit for cache
        private static final int CACHE_COUNT = 40;

        // cache
        private static LruCache<String, BitmapDescriptor> markers = new LruCache<String, BitmapDescriptor>(CACHE_COUNT) {

            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDescriptor oldValue, BitmapDescriptor newValue) {
                Log.d("markerhelper", "entryremoved");
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };


        public Objects(){
        }

        /**
         * Evicts every entry. entryRemoved logs once per evicted entry.
         */
        public static void clear(){
            markers.evictAll();
        }

        /**
         * Returns the cached descriptor for the category and selection state, creating and caching
         * one on a miss.
         */
        public static BitmapDescriptor getIcon(Context context, objects object, boolean selected){
            BitmapDescriptor descriptor;
            String filename = getFilename(object.getObjects_category(), selected);

            if(markers.get(filename) != null){
                descriptor = markers.get(filename);
            } else {
                descriptor = BitmapDescriptorFactory.fromResource(getDrawable(context, object.getObjects_category(), selected));
                if(markers.get(filename) == null) markers.put(filename, descriptor);
            }

            return descriptor;
        }

        /**
         * Starts from MObjects.getMarker's options and sets only the icon, through the same cache
         * path as getIcon.
         */
        public static MarkerOptions getMarkerObjects(Context context, objects object, boolean selected){
            MarkerOptions marker = MObjects.getMarker(object);

            // load icon
            String filename = getFilename(object.getObjects_category(), selected);
            BitmapDescriptor descriptor = null;
            if(markers.get(filename) != null){
                marker.icon(markers.get(filename));
            } else {
                int iconId = getDrawable(context, object.getObjects_category(), selected);
                descriptor = BitmapDescriptorFactory.fromResource(iconId);

                if(markers.get(filename) == null) markers.put(filename, descriptor);

                marker.icon(descriptor);
            }


            return marker;
        }

        /**
         * Uses the "marker_" resource prefix, matching the cache keys built by getFilename.
         */
        public static int getDrawable(Context context, objects_category category, boolean selected){
           return getDrawable(context, "marker_", category, selected);
        }

        /**
         * The resource name is base, then "big_" when selected, then the icon name without its
         * extension. For example, with base "marker_", selected, and icon "park.png", it looks up
         * "marker_big_park".
         */
        public static int getDrawable(Context context, String base, objects_category category, boolean selected){
            int iconId = 0;
            Resources resources = context.getResources();

            while(category != null){
                boolean wasIcon = category.getIcon() != null;

                if(wasIcon){
                    String icon = category.getIcon().split("\\.")[0];
                    iconId = resources.getIdentifier(base + (selected ? "big_" : "") + icon, "drawable", context.getPackageName());
                }

                // The loop moves to the parent before testing the result. A category whose icon
                // name has no matching drawable therefore falls through to its parent's icon.
                category = category.getObjects_category();
                if(iconId != 0) break;
            }

            if(iconId == 0){
                // Fallback icon "00". getIdentifier returns 0 if this drawable is missing too, and
                // the method then returns 0.
                iconId = resources.getIdentifier(base + (selected ? "big_" : "") + "00", "drawable", context.getPackageName());
            }

            return iconId;
        }

        private objects_category getCategoryWithIcon(){


            return null;
        }

        /**
         * The key drops the file extension: icon "park.png" selected gives "marker_big_park". A
         * category with no icon takes the icon of its nearest parent that has one, as getDrawable
         * does; with none up the chain the key is "marker_00".
         */
        private static String getFilename(objects_category category, boolean selected){
            while(category != null && category.getIcon() == null) category = category.getObjects_category();
            boolean wasIcon = category != null && category.getIcon() != null;

            String icon = "00";

            if(wasIcon){
                icon = category.getIcon().split("\\.")[0];
            }

            return "marker_" + (selected ? "big_" : "") + icon;
        }
    }

}
