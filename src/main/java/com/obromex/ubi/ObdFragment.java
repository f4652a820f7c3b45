package com.obromex.ubi;

import com.obromex.tdrive.fleet.R;

/**
 * Welcome page about plugging in the OBD device.
 */
public class ObdFragment extends WelcomePageFragment {

    public ObdFragment() {
        super(R.string.frag_welcome_obd_title, R.string.frag_welcome_obd_text, R.color.welcome_screen_bg_obd);
    }
}
