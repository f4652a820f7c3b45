package com.obromex.ubi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.SpeedMonitorState;
import com.obromex.tdrive.fleet.R;

/**
 * Limits tab: opens the vehicle's driving limits and its geofences.
 */
public class LimitsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_limits, container, false);
        long vehicleId = getArguments().getLong("_id");
        view.findViewById(R.id.btnDrivingLimits).setOnClickListener(v -> {
            SpeedMonitorState monitor = UBIApplication.getDataManager().getSpeedMonitorState(vehicleId);
            startActivity(new Intent(getContext(), DrivingLimitsActivity.class)
                    .putExtra("vehicle", ((MainActivity) getActivity()).getVehicle())
                    .putExtra("speed_monitor", monitor != null && monitor.isEnabled()));
        });
        view.findViewById(R.id.btnGeofences).setOnClickListener(v ->
                startActivity(new Intent(getContext(), GeofenceActivity.class).putExtra("_id", vehicleId)));
        return view;
    }
}
