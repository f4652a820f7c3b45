package com.obromex.ubi;

import android.Manifest;
import android.app.Activity;

import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.utils.PermissionHelper;

/**
 * Welcome page that asks for the location permission.
 */
public class LocationFragment extends WelcomePageFragment {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    public LocationFragment() {
        super(R.string.frag_welcome_location_title, R.string.frag_welcome_location_text, R.color.welcome_screen_bg_location);
    }

    public void onPageSelected(Activity activity) {
        if (!PermissionHelper.hasPermissions(activity, LOCATION)) {
            PermissionHelper.requestPermissions(activity, 102, LOCATION);
        }
    }

    @Override
    void onNextClick() {
        // Asks again while the permission is missing; moves on once it is granted.
        if (PermissionHelper.hasPermissions(getActivity(), LOCATION)) {
            super.onNextClick();
        } else {
            PermissionHelper.requestPermissions(getActivity(), 102, LOCATION);
        }
    }
}
