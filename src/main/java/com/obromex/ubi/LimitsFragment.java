/*
 * Limits tab with two buttons for the vehicle whose id is in the "_id" argument. Driving limits
 * first asks the server for the speed monitor state. If the request fails, it uses the locally
 * stored state, then opens DrivingLimitsActivity with the host's vehicle and an on/off flag.
 * Geofences opens GeofenceActivity with the same id at once.
 */
package com.obromex.ubi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.SpeedMonitorState;
import com.obromex.dd.networking.requests.SpeedMonitorRequest;
import com.obromex.dd.networking.responses.SpeedMonitorResponse;
import com.obromex.tdrive.fleet.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Limits tab: opens the vehicle's driving limits and its geofences.
 */
public class LimitsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_limits, container, false);
        // The fragment must be given arguments. If the "_id" key is missing, getLong returns 0.
        long vehicleId = getArguments().getLong("_id");
        // The speed monitor state comes from the server, as on the trip screen; the stored one
        // stands in when the server can't be reached.
        view.findViewById(R.id.btnDrivingLimits).setOnClickListener(v ->
                ((MainActivity) getActivity()).spiceManager.execute(new SpeedMonitorRequest(vehicleId), new RequestListener<SpeedMonitorResponse>() {
                    @Override
                    public void onRequestSuccess(SpeedMonitorResponse response) {
                        openDrivingLimits(response.getState());
                    }

                    @Override
                    public void onRequestFailure(SpiceException e) {
                        openDrivingLimits(UBIApplication.getDataManager().getSpeedMonitorState(vehicleId));
                    }
                }));
        view.findViewById(R.id.btnGeofences).setOnClickListener(v ->
                startActivity(new Intent(getContext(), GeofenceActivity.class).putExtra("_id", vehicleId)));
        return view;
    }

    /**
     * The flag is true only when a state exists and is enabled. A null state, for example when
     * nothing is stored after a failed request, opens the screen with the monitor off.
     */
    private void openDrivingLimits(SpeedMonitorState monitor) {
        // The answer can come after the tab was left.
        if (!isAdded()) return;
        startActivity(new Intent(getContext(), DrivingLimitsActivity.class)
                .putExtra("vehicle", ((MainActivity) getActivity()).getVehicle())
                .putExtra("speed_monitor", monitor != null && monitor.isEnabled()));
    }
}
