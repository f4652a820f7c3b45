/*
 * A welcome page that only gives WelcomePageFragment its title, text and background color
 * resources.
 */
package com.obromex.ubi;

import com.obromex.tdrive.fleet.R;

/**
 * Welcome page about push notifications.
 */
public class PushNotificationsFragment extends WelcomePageFragment {

    public PushNotificationsFragment() {
        super(R.string.frag_welcome_push_title, R.string.frag_welcome_push_text, R.color.welcome_screen_bg_push_notifications);
    }
}
