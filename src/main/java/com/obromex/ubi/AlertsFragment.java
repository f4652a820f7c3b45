/*
 * Builds the alerts tab as one padded text view that shows the alert count of the vehicle the host
 * MainActivity holds. The count is read once, when the view is created, so a later change shows
 * only after the view is rebuilt.
 */
package com.obromex.ubi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obromex.tdrive.fleet.R;

/**
 * Alerts tab: the shown vehicle's alert count.
 */
public class AlertsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setPadding(32, 32, 32, 32);
        view.setText(getString(R.string.frag_alerts_count, ((MainActivity) getActivity()).getVehicle().getAlertsCount()));
        return view;
    }
}
