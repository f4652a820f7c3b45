package com.obromex.ubi;

import com.obromex.tdrive.fleet.R;

/**
 * Welcome page about the Bosch device in the vehicle.
 */
public class BoschFragment extends WelcomePageFragment {

    public BoschFragment() {
        super(R.string.frag_welcome_bosch_title, R.string.frag_welcome_bosch_text, R.color.welcome_screen_bg_ibeacon);
    }
}
