/*
 * Shows one significant trip event, with its time and value as text over a map of the trip's
 * route. newInstance packs the event into the arguments. onCreateView shows the text and starts
 * the MapView, and the fragment's lifecycle callbacks are forwarded to it. When the map is ready,
 * the trip is loaded through the host FullScreenMapSignificantActivity's spice manager and its
 * route is drawn as a polyline, with the camera on the first point.
 */
package com.obromex.ubi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obromex.dd.local.requests.TripRequest;
import com.obromex.dd.networking.responses.TripResponse;
import com.obromex.tdrive.fleet.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

/**
 * Full-screen map of one significant trip event: its time and value over the stored trip's route.
 */
public class SignificantMapFragment extends Fragment implements OnMapReadyCallback {

    public static final String TAG = "SignificantMapFragment";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TIME = "time";
    public static final String EXTRA_VALUE = "value";
    public static final String EXTRA_TRIP_ID = "trip_id";

    private MapView mapView;

    /**
     * The fragment has to be created here or given the same arguments, because onCreateView and
     * onMapReady read the time, value and trip id from them.
     */
    public static SignificantMapFragment newInstance(int type, int tripId, String time, String value) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        args.putInt(EXTRA_TRIP_ID, tripId);
        args.putString(EXTRA_TIME, time);
        args.putString(EXTRA_VALUE, value);
        SignificantMapFragment fragment = new SignificantMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_significant_map, container, false);
        ((TextView) view.findViewById(R.id.tvSignificantTime)).setText(getArguments().getString(EXTRA_TIME));
        ((TextView) view.findViewById(R.id.tvSignificantValue)).setText(getArguments().getString(EXTRA_VALUE));
        mapView = view.findViewById(R.id.mapview);
        // MapView needs onCreate with the saved state before getMapAsync. onMapReady is then
        // called on this fragment.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Paused before super.onPause and destroyed before super.onDestroyView, which is the reverse
     * of the order used in onResume and onLowMemory.
     */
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
        super.onDestroyView();
    }

    /**
     * Casts the host to FullScreenMapSignificantActivity, so this fragment works only inside that
     * activity. A failed load leaves the map without a route.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        ((FullScreenMapSignificantActivity) getActivity()).getSpiceManager().execute(
                new TripRequest(getArguments().getInt(EXTRA_TRIP_ID)), new RequestListener<TripResponse>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                    }

                    @Override
                    public void onRequestSuccess(TripResponse response) {
                        // The fragment may have been detached while the request ran; in that case,
                        // or when the trip is null, nothing is drawn. A trip with no route points
                        // draws nothing either.
                        if (response.getTrip() == null || !isAdded()) return;
                        List<LatLng> route = response.getTrip().getRoutePoints();
                        if (route.isEmpty()) return;
                        map.addPolyline(new PolylineOptions().addAll(route));
                        // Centers the camera on the first route point at zoom level 14.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(route.get(0), 14));
                    }
                });
    }
}
