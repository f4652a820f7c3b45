/*
 * Extends MainActivity to reuse the settings layout and drawer, and adds a MapView to the content
 * frame in code. When the map is ready, it adds a marker for each stored vehicle whose location is
 * non-null and not 0,0, and gathers those points into bounds. After the map has loaded, the camera
 * moves to fit them with 100 pixels of padding. The activity passes its lifecycle calls on to the
 * map view, and the up button only finishes it.
 */
package com.obromex.ubi;

import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;

/**
 * Map with a marker at every vehicle's last known location.
 */
public class DriversLocationsActivity extends MainActivity implements OnMapReadyCallback {

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.frag_drivers_locations));
        setBackButtonVisible(true);
        mapView = new MapView(this);
        ((ViewGroup) findViewById(R.id.content_frame)).addView(mapView);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onUpButtonClicked() {
        finish();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        // LatLngBounds.Builder.build throws IllegalStateException when no point was included. This
        // flag skips the camera move when no vehicle has a fix, which leaves the map at its
        // default view.
        boolean any = false;
        for (Vehicle vehicle : dataManager.getVehicles()) {
            LatLng location = vehicle.getLocation();
            // 0,0 means the vehicle has no fix.
            if (location == null || (location.latitude == 0 && location.longitude == 0)) continue;
            map.addMarker(new MarkerOptions().position(location).title(vehicle.getName()));
            bounds.include(location);
            any = true;
        }
        // Bounds need the map's size, which is known once the map has loaded.
        if (any) map.setOnMapLoadedCallback(() -> map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100)));
    }
}
