package com.obromex.ubi.banner;

import com.obromex.ubi.banners.NotificationBanner;

/** A notification banner without a click action. */
public class Banner extends NotificationBanner {

    public Banner(int colorRes, String text) {
        super(colorRes, text, null);
    }
}
