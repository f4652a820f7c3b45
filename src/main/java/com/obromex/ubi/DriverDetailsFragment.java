/*
 * Fills the driver tab from the vehicle the host MainActivity holds, read once in onCreateView.
 * The status, address, alerts, fuel and heartbeat rows are set directly, each hidden when its
 * value is null or empty. The distance row uses the phone's last known location. The diagnostics
 * row appears only when the asynchronous DiagnosticsRequest answers. The MapView in the layout
 * gets a marker for the vehicle in onMapReady, and each of the fragment's lifecycle calls is
 * passed on to it. The map buttons act on the map field, which is null until the map is ready and
 * again once the view is destroyed.
 */
package com.obromex.ubi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.obromex.dd.data.requests.DiagnosticsRequest;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.dd.networking.responses.DiagnosticsResponse;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.customviews.TouchableWrapperLayout;
import com.obromex.ubi.utils.DateFormatUtils;
import com.obromex.ubi.utils.DiagnosticsHelper;
import com.obromex.ubi.utils.LocationUtils;
import com.obromex.ubi.utils.UnitUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.DateFormat;
import java.text.ParseException;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Driver tab: the shown vehicle's status, address, fuel, diagnostics, alerts, device heartbeat and
 * distance, each row hidden when the vehicle has no value for it, and its position on a map.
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

    /**
     * Unbinding in onDestroyView sets the bound view fields back to null, and the diagnostics
     * callback checks for that.
     */
    private Unbinder unbinder;
    private MapView mapView;
    /**
     * Null until onMapReady, and set to null again in onDestroyView.
     */
    private GoogleMap map;
    /**
     * A snapshot of the host's vehicle, read when the view is created. It is not refreshed while
     * the tab is shown.
     */
    private Vehicle vehicle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_details, container, false);
        unbinder = ButterKnife.bind(this, view);

        vehicle = ((MainActivity) getActivity()).getVehicle();
        tvStatus.setText(vehicle.isInTrip() ? R.string.frag_status_in_trip : R.string.frag_status_parked);
        // The second status and time pair repeats the text of the first.
        tvStatus1.setText(tvStatus.getText());
        showTime(tvDateTime, vehicle.getStatusTime());
        showTime(tvDateTime1, vehicle.getStatusTime());
        // The driving info block follows tvDateTime1, so it is hidden when the vehicle has no
        // status time.
        llDrivingInfo.setVisibility(tvDateTime1.getVisibility());
        tvLocation.setText(vehicle.getAddress());
        tvLocation.setVisibility(TextUtils.isEmpty(vehicle.getAddress()) ? View.GONE : View.VISIBLE);
        tvAlerts.setText(getString(R.string.frag_alerts_count, vehicle.getAlertsCount()));
        // Zero alerts shows the green icon, and any other count shows the red one.
        ivAlerts.setImageResource(vehicle.getAlertsCount() == 0 ? R.drawable.bg_green_alert : R.drawable.ic_red_alerts);
        llFuel.setVisibility(vehicle.getFuelLevel() == null ? View.GONE : View.VISIBLE);
        if (vehicle.getFuelLevel() != null) {
            tvFuel.setText(getString(R.string.frag_fuel_level, vehicle.getFuelLevel()));
            // Drawable levels run from 0 to 10000, so a fuel level of 45 gives level 4500 and 100
            // fills the full range.
            ivFuel.setImageLevel(vehicle.getFuelLevel() * 100);
        }
        heartBeatLayout.setVisibility(vehicle.getLastStatusTime() == null ? View.GONE : View.VISIBLE);
        if (vehicle.getLastStatusTime() != null) {
            String time = formatTime(vehicle.getLastStatusTime());
            lastStatusTime.setText(getString(R.string.frag_last_status, time));
            // Each heartbeat icon is green when its flag is true and red when it is false.
            ivPower.setImageResource(vehicle.hasPower() ? R.drawable.bg_green_alert : R.drawable.ic_red_alerts);
            ivDataTrans.setImageResource(vehicle.isDataTransmission() ? R.drawable.bg_green_alert : R.drawable.ic_red_alerts);
            ivGPS.setImageResource(vehicle.hasGps() ? R.drawable.bg_green_alert : R.drawable.ic_red_alerts);
            // The no-satellites notice shows only without GPS and reuses the heartbeat time
            // formatted above.
            noSatellitesLayout.setVisibility(vehicle.hasGps() ? View.GONE : View.VISIBLE);
            noSatellitesLabel.setText(getString(R.string.frag_no_satellites, time));
        }
        showDistanceToCar();
        loadDiagnostics();

        mapView = view.findViewById(R.id.mapview);
        // The MapView needs onCreate with the saved state before getMapAsync. The onResume,
        // onPause, onLowMemory and onDestroyView overrides below pass on the rest of its
        // lifecycle.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // The map buttons do nothing until the map is ready.
        ibSatellite.setOnClickListener(v -> {
            // Switches between satellite and normal. Any other map type goes to satellite.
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
        // 0,0 is no fix: no marker and no camera move there.
        if (hasFix()) {
            map.addMarker(new MarkerOptions().position(vehicle.getLocation()).title(vehicle.getName()));
            // The camera centres on the vehicle at zoom level 15.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(vehicle.getLocation(), 15));
        }
    }

    private boolean hasFix() {
        // False only when both coordinates are exactly 0. A vehicle on the equator alone, for
        // example at latitude 0 and longitude 10, still counts as a fix.
        return vehicle.getLatitude() != 0 || vehicle.getLongitude() != 0;
    }

    /** A server time ("2019-03-06T17:40:00") as the phone writes dates; no time hides the view. */
    private void showTime(TextView view, String time) {
        view.setVisibility(time == null ? View.GONE : View.VISIBLE);
        if (time != null) view.setText(formatTime(time));
    }

    private static String formatTime(String time) {
        try {
            // Parses with the server format and writes the result in the device locale, with a
            // medium date and a short time. Text that doesn't parse is shown as it came.
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(DateFormatUtils.getServerDateFormat().parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /** From the phone's last known position, when location is allowed and both have a fix. */
    private void showDistanceToCar() {
        Location phone = null;
        if (!LocationUtils.isLocationPermissionMissing(getContext())) {
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // The GPS provider's last fix is tried first and the network provider's second. Either
            // can be null, and null hides the row.
            phone = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (phone == null) phone = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        tvDestinationToCar.setVisibility(phone == null || !hasFix() ? View.GONE : View.VISIBLE);
        if (phone != null && hasFix()) {
            float[] metres = new float[1];
            // distanceBetween writes the distance in metres into metres[0].
            Location.distanceBetween(phone.getLatitude(), phone.getLongitude(), vehicle.getLatitude(), vehicle.getLongitude(), metres);
            boolean metric = UnitUtils.isMetric();
            // In metric mode, for example, 2500 m is divided by 1000 and shown as 2.5 km. The
            // imperial branch passes the whole metres through kmToMiles before dividing by 1000.
            tvDestinationToCar.setText(getString(R.string.frag_distance_to_car,
                    UnitUtils.getDistanceFormat().format(metric ? metres[0] / 1000 : UnitUtils.kmToMiles((int) metres[0]) / 1000),
                    getString(metric ? R.string.km : R.string.miles)));
        }
    }

    /** The diagnostics DriverActivity syncs for the vehicle; the row shows once they are stored. */
    private void loadDiagnostics() {
        ((MainActivity) getActivity()).spiceManager.execute(new DiagnosticsRequest(vehicle.getId()), new RequestListener<DiagnosticsResponse>() {
            @Override
            public void onRequestFailure(SpiceException e) {
            }

            @Override
            public void onRequestSuccess(DiagnosticsResponse diagnostics) {
                if (tvDiagnostics == null) return; // the tab was left before the answer came
                // Issues are counted against the vehicle's diagnostics config. A non-empty status
                // message from the server is shown in place of the count text.
                int issues = DiagnosticsHelper.countIssues(diagnostics, vehicle.getDiagnosticsConfig());
                String message = diagnostics.getStatus().getMessage();
                tvDiagnostics.setText(!TextUtils.isEmpty(message) ? message
                        : issues > 0 ? getString(R.string.frag_diagnostics_issues, issues) : getString(R.string.frag_diagnostics_ok));
                ivDiagnostics.setImageResource(issues > 0 ? R.drawable.ic_tab_diagnostics_alerts : R.drawable.ic_tab_diagnostics);
                ((View) tvDiagnostics.getParent()).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The map view is paused before super.onPause, which mirrors onResume, where it resumes
        // after super.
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
        // The map view is destroyed with the fragment's view. A rebuilt view gets a new map
        // through onMapReady.
        mapView.onDestroy();
        map = null;
        super.onDestroyView();
        unbinder.unbind();
    }
}
