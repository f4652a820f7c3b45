package com.obromex.ubi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obromex.tdrive.fleet.R;

/**
 * Vehicle setup tab; in mode 1 (no device id yet) it says the device still has to be set up.
 */
public class VehicleSetupFragment extends Fragment {

    public static final String ARG_MODE = "mode";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setPadding(32, 32, 32, 32);
        if (getArguments().getInt(ARG_MODE) == 1) view.setText(R.string.frag_vehicle_setup_no_device);
        return view;
    }
}
