/*
 * Tells whether location can be found at all and whether a point lies in an area. The area is
 * either a polygon of DistScope corners or a radius around a LatLng centre. isInScope and
 * isInRadius just pass their arguments on to the polygon and circle checks. The address order
 * choice reuses the language type from LocaleUtils.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.maps.model.LatLng;
import com.ixdelin.mobile.module.common.models.DistScope;

import java.util.List;

/**
 * Location helpers.
 */
public class LocationUtils {

    /**
     * Chinese addresses are written province first; other locales the other way round.
     */
    public static boolean isChineseLocale(Context context) {
        // Language type 0 is Chinese.
        return LocaleUtils.getLocaleType(context) == 0;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isAvailable(Context context) {
        return isLocationEnabled(context);
    }

    /**
     * True when either the GPS or the network provider is on, unlike isGpsEnabled, which needs
     * GPS. A missing manager gives false.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Whether the point lies inside the polygon of the given corners (ray casting on lat/lng).
     */
    public static boolean isInPolygon(DistScope point, List<DistScope> polygon) {
        boolean inside = false;
        // j trails i and starts at the last corner, so every edge is tested once, including the
        // closing edge from the last corner to the first. An empty polygon gives false.
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            DistScope a = polygon.get(i);
            DistScope b = polygon.get(j);
            // Only edges that straddle the point's longitude pass the first test, which also keeps
            // a zero longitude difference out of the division. The second test asks whether the
            // point lies below the edge at that longitude. Each crossing flips the result, so an
            // odd count means inside.
            if ((a.getLng() > point.getLng()) != (b.getLng() > point.getLng())
                    && point.getLat() < (b.getLat() - a.getLat()) * (point.getLng() - a.getLng()) / (b.getLng() - a.getLng()) + a.getLat()) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Whether point lies within radius metres of center (great-circle distance).
     */
    public static boolean isInCircle(LatLng point, LatLng center, double radius) {
        // distanceBetween writes the distance in metres into distance[0]. A point exactly on the
        // radius counts as inside.
        float[] distance = new float[1];
        Location.distanceBetween(point.latitude, point.longitude, center.latitude, center.longitude, distance);
        return distance[0] <= radius;
    }

    public static boolean isInScope(DistScope point, List<DistScope> polygon) {
        return isInPolygon(point, polygon);
    }

    public static boolean isInRadius(LatLng point, LatLng center, double radius) {
        return isInCircle(point, center, radius);
    }
}
