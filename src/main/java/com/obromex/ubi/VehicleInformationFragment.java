/*
 * Shows a vehicle's details and settings as plain text lines in a scrolling view. newInstance
 * stores the vehicle id and the two maps in the arguments. onCreateView writes the details, a
 * blank line, then the settings, with each entry as "key: value".
 */
package com.obromex.ubi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The vehicle's details, then its settings, one "name: value" line each.
 */
public class VehicleInformationFragment extends Fragment {

    /**
     * LinkedHashMap keeps insertion order and is Serializable, so the lines appear in the order
     * the caller put the entries in.
     */
    public static VehicleInformationFragment newInstance(long vehicleId, LinkedHashMap<String, String> details, LinkedHashMap<String, String> settings) {
        Bundle args = new Bundle();
        args.putLong("_id", vehicleId);
        args.putSerializable("details", details);
        args.putSerializable("settings", settings);
        VehicleInformationFragment fragment = new VehicleInformationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StringBuilder text = new StringBuilder();
        // The unchecked casts expect the maps stored by newInstance. The "_id" argument is not
        // read here.
        appendLines(text, (Map<String, String>) getArguments().getSerializable("details"));
        text.append('\n');
        appendLines(text, (Map<String, String>) getArguments().getSerializable("settings"));
        TextView textView = new TextView(getContext());
        textView.setPadding(32, 32, 32, 32);
        textView.setText(text);
        ScrollView view = new ScrollView(getContext());
        view.addView(textView);
        return view;
    }

    /**
     * A null map adds nothing, so a missing section leaves only the blank separator line. For
     * example, a map {Make=X} writes "Make: X" followed by a newline.
     */
    private static void appendLines(StringBuilder text, Map<String, String> values) {
        if (values == null) return;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
    }
}
