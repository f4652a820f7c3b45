/*
 * Prepares a GoogleMap and draws on it. Boundaries become polygons, outlined in a colour picked by
 * boundary type and filled with the same colour made translucent. Destinations become markers
 * titled with their name. drawBoundary returns the polygon it adds, while drawDestination returns
 * nothing.
 */
package com.obromex.ubi.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.obromex.dd.networking.model.BoundaryItem;
import com.obromex.dd.networking.model.BoundaryType;
import com.obromex.dd.networking.model.Coords;
import com.obromex.dd.networking.model.DestinationItem;
import com.obromex.tdrive.fleet.R;

/** Map set-up and the shapes drawn for boundaries and destinations. */
public class MapUtils {

    public static GoogleMap initMap(Context context, GoogleMap googleMap) {
        // The screens draw their own controls; the toolbar would leave the app for Google Maps.
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        return googleMap;
    }

    public static int getBoundaryColor(BoundaryType type) {
        // Only RESTRICTED is red; every other type, and a null type, is green.
        return type == BoundaryType.RESTRICTED ? R.color.red : R.color.green;
    }

    public static Polygon drawBoundary(Context context, GoogleMap googleMap, BoundaryItem boundary) {
        return drawBoundary(context, googleMap, boundary, getBoundaryColor(boundary.getBoundaryType()));
    }

    /** The boundary's outline in the colour, filled with it at a third of its opacity. */
    public static Polygon drawBoundary(Context context, GoogleMap googleMap, BoundaryItem boundary, int colorRes) {
        int color = ContextCompat.getColor(context, colorRes);
        // The fill keeps the colour's RGB and sets alpha to 0x55, which is 85 of 255, a third. For
        // example, 0xFF4CAF50 becomes 0x554CAF50. The stroke is 2 dp converted to pixels.
        PolygonOptions options = new PolygonOptions()
                .strokeColor(color)
                .strokeWidth(DimensionUtils.dpToPx(context, 2))
                .fillColor(color & 0x00FFFFFF | 0x55000000);
        // Points are added in list order. Google Maps closes the polygon itself, so the first
        // point need not repeat at the end.
        for (Coords point : boundary.getPoints()) {
            options.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        return googleMap.addPolygon(options);
    }

    public static void drawDestination(GoogleMap googleMap, DestinationItem destination) {
        googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(destination.getLatitude(), destination.getLongitude()))
                .title(destination.getName()));
    }
}
