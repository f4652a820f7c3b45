package com.obromex.ubi;

import com.obromex.tdrive.fleet.R;

/**
 * Last welcome page: setup is complete, the button enters the app.
 */
public class SetupCompleteFragment extends WelcomePageFragment {

    public SetupCompleteFragment() {
        super(R.string.frag_welcome_complete_title, R.string.frag_welcome_complete_text, R.color.welcome_screen_bg_comlete);
    }
}
