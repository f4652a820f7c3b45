/*
 * Shows three buttons that open the vehicle's health alerts, recalls and information screens, each
 * given the vehicle id under "_id".
 */
package com.obromex.ubi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obromex.tdrive.fleet.R;

/**
 * Vehicle health tab: opens the vehicle's health alerts, recalls and information.
 */
public class VehicleHealthFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_health, container, false);
        // The fragment must be given arguments. A missing "_id" reads as 0 and is passed on as
        // that.
        long vehicleId = getArguments().getLong("_id");
        view.findViewById(R.id.btnHealthAlerts).setOnClickListener(v ->
                startActivity(new Intent(getContext(), VehicleHealthAlertsActivity.class).putExtra("_id", vehicleId)));
        view.findViewById(R.id.btnRecalls).setOnClickListener(v ->
                startActivity(new Intent(getContext(), RecallsListActivity.class).putExtra("_id", vehicleId)));
        view.findViewById(R.id.btnVehicleInformation).setOnClickListener(v ->
                startActivity(new Intent(getContext(), VehicleInformationActivity.class).putExtra("_id", vehicleId)));
        return view;
    }
}
