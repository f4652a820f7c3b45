package com.obromex.ubi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.customviews.TouchableWrapperLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Driver tab: the shown vehicle's status, address and alerts, and its position on a map.
 */
public class DriverDetailsFragment extends Fragment implements OnMapReadyCallback {

    // Bound by DriverDetailsFragment_ViewBinding.
    SlidingUpPanelLayout slidingUpPanellayout;
    LinearLayout llInfoTrip;
    LinearLayout heartBeatLayout;
    ScrollView scrollView;
    FrameLayout flFuelLevelDisplay;
    TextView tvLocation;
    TextView tvStatus;
    TextView tvDateTime;
    TextView tvStatus1;
    TextView tvDateTime1;
    TextView tvDestinationToCar;
    TextView tvFuel;
    TextView tvDiagnostics;
    TextView tvAlerts;
    TextView lastStatusTime;
    TextView noSatellitesLabel;
    ImageView ivFuel;
    ImageView ivDiagnostics;
    ImageView ivAlerts;
    ImageView ivPower;
    ImageView ivDataTrans;
    ImageView ivGPS;
    LinearLayout ivPowerBackground;
    LinearLayout ivDataTransBackground;
    RelativeLayout noSatellitesLayout;
    View llDrivingInfo;
    View llFuel;
    View llVehicleAlert;
    RelativeLayout ivKeepDriving;
    TouchableWrapperLayout mapContainer;
    ImageButton ibSatellite;
    ImageButton ibTraffic;
    ImageButton ibZoomIn;
    ImageButton ibZoomOut;
    View rlDetailsRoot;
    ImageView ivNoTrips;

    private Unbinder unbinder;
    private MapView mapView;
    private GoogleMap map;
    private Vehicle vehicle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_details, container, false);
        unbinder = ButterKnife.bind(this, view);

        vehicle = ((MainActivity) getActivity()).getVehicle();
        tvStatus.setText(vehicle.isInTrip() ? R.string.frag_status_in_trip : R.string.frag_status_parked);
        tvLocation.setText(vehicle.getAddress());
        tvAlerts.setText(getString(R.string.frag_alerts_count, vehicle.getAlertsCount()));

        mapView = (MapView) view.findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // The map buttons do nothing until the map is ready.
        ibSatellite.setOnClickListener(v -> {
            if (map != null) map.setMapType(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_SATELLITE);
        });
        ibTraffic.setOnClickListener(v -> {
            if (map != null) map.setTrafficEnabled(!map.isTrafficEnabled());
        });
        ibZoomIn.setOnClickListener(v -> {
            if (map != null) map.animateCamera(CameraUpdateFactory.zoomIn());
        });
        ibZoomOut.setOnClickListener(v -> {
            if (map != null) map.animateCamera(CameraUpdateFactory.zoomOut());
        });
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (vehicle.getLocation() != null) {
            map.addMarker(new MarkerOptions().position(vehicle.getLocation()).title(vehicle.getName()));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(vehicle.getLocation(), 15));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        map = null;
        super.onDestroyView();
        unbinder.unbind();
    }
}
