package com.obromex.ubi;

import com.obromex.tdrive.fleet.R;

/**
 * Welcome page with the terms of service; the button accepts them.
 */
public class TermsOfServiceFragment extends WelcomePageFragment {

    public TermsOfServiceFragment() {
        super(R.string.frag_welcome_tos_title, R.string.frag_welcome_tos_text, R.color.welcome_screen_bg_tos);
    }
}
