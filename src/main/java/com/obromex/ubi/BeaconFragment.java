package com.obromex.ubi;

import com.obromex.tdrive.fleet.R;

/**
 * Welcome page about the iBeacon in the vehicle.
 */
public class BeaconFragment extends WelcomePageFragment {

    public BeaconFragment() {
        super(R.string.frag_welcome_beacon_title, R.string.frag_welcome_beacon_text, R.color.welcome_screen_bg_ibeacon);
    }
}
