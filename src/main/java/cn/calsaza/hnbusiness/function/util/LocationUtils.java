/*
 * Stores the last position as strings, because preferences have no double type; the getters parse
 * them back with "0" as the default. The map type is a plain string that openMap compares with
 * "gaode" and "baidu".
 */
package cn.calsaza.hnbusiness.function.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The last position found, and the map app the server's config chose. */
public class LocationUtils {

    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_MAP_TYPE = "map_type";

    /** The device's newest known position, stored for later; null when there is none. Needs the location permission. */
    @SuppressLint("MissingPermission")
    public static Location locate(Context context) {
        LocationManager manager = context.getSystemService(LocationManager.class);
        // Goes through the enabled providers in the order listed and keeps the first one that has
        // a last known fix. A fix from a later provider is not compared with it.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                AppInfoUtils.prefs(context).edit()
                        .putString(KEY_LONGITUDE, String.valueOf(location.getLongitude()))
                        .putString(KEY_LATITUDE, String.valueOf(location.getLatitude())).apply();
                return location;
            }
        }
        return null;
    }

    public static double getCurrentLongitude(Context context) {
        // For example, a stored "113.264385" parses to 113.264385. With no fix stored yet, the
        // result is 0.0.
        return Double.parseDouble(AppInfoUtils.prefs(context).getString(KEY_LONGITUDE, "0"));
    }

    public static double getCurrentLatitude(Context context) {
        return Double.parseDouble(AppInfoUtils.prefs(context).getString(KEY_LATITUDE, "0"));
    }

    public static void setCurrentMapType(Context context, String mapType) {
        AppInfoUtils.prefs(context).edit().putString(KEY_MAP_TYPE, mapType).apply();
    }

    public static String getCurrentMapType(Context context) {
        // "" when never set, which sends openMap to its geo: branch.
        return AppInfoUtils.prefs(context).getString(KEY_MAP_TYPE, "");
    }
}
