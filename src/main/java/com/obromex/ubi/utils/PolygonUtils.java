/*
 * Decides whether a map point lies inside a boundary by counting how many boundary edges a ray
 * from the point crosses.
 */
package com.obromex.ubi.utils;

import com.google.android.gms.maps.model.LatLng;
import com.obromex.dd.networking.model.Coords;
import com.obromex.dd.networking.model.TypedGeofences;

/** Point-in-polygon test for boundaries. */
public class PolygonUtils {

    /** Even-odd ray casting with longitude as x and latitude as y. */
    public static boolean containsPoint(LatLng point, TypedGeofences polygon) {
        boolean inside = false;
        // j starts at the last vertex, so the closing edge from last to first is tested too.
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            Coords a = polygon.get(i);
            Coords b = polygon.get(j);
            // The division runs only when the edge straddles the point's latitude, so its divisor
            // is never zero.
            if ((a.getLatitude() > point.latitude) != (b.getLatitude() > point.latitude)
                    && point.longitude < (b.getLongitude() - a.getLongitude()) * (point.latitude - a.getLatitude())
                    / (b.getLatitude() - a.getLatitude()) + a.getLongitude()) {
                inside = !inside;
            }
        }
        return inside;
    }
}
