/*
 * Shows the signed-in user's name, account and role, read from the app's shared preferences each
 * time the view is created. No network request is made.
 */
package com.obromex.ubi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obromex.dd.UBIApplication;
import com.obromex.tdrive.fleet.R;

/**
 * The signed-in user's name, account and role.
 */
public class ProfileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // A missing key reads as an empty string. If both names are missing, the name line is a
        // single space.
        SharedPreferences prefs = UBIApplication.getPreferences();
        ((TextView) view.findViewById(R.id.tvProfileName)).setText(prefs.getString("first_name", "") + " " + prefs.getString("last_name", ""));
        ((TextView) view.findViewById(R.id.tvProfileAccount)).setText(prefs.getString("logged_in_account", ""));
        ((TextView) view.findViewById(R.id.tvProfileRole)).setText(prefs.getString("role", ""));
        return view;
    }
}
