package com.obromex.dd.networking.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/** The corners of a boundary polygon, in drawing order. */
public class TypedGeofences extends ArrayList<Coords> {

    public boolean add(LatLng latLng) {
        return add(new Coords(latLng.latitude, latLng.longitude));
    }
}
