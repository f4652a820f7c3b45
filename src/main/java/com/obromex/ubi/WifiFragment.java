package com.obromex.ubi;

import com.obromex.tdrive.fleet.R;

/**
 * Welcome page about keeping Wi-Fi on.
 */
public class WifiFragment extends WelcomePageFragment {

    public WifiFragment() {
        super(R.string.frag_welcome_wifi_title, R.string.frag_welcome_wifi_text, R.color.welcome_screen_bg_wifi);
    }
}
