/*
 * Describes a banner by background colour, text, optional click listener and text colour, and
 * renders a list of them into a LinearLayout with showBanners. The layout is cleared and refilled
 * on each call, so the list given is the full set to show, and the layout is hidden when that list
 * is empty. equals and hashCode use only colour and text, so banners that differ only in listener
 * or text colour count as duplicates, for example in a list's contains check.
 */
package com.obromex.ubi.banners;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obromex.tdrive.fleet.R;

import java.util.ArrayList;

/** A coloured text strip shown on top of a screen; equal when colour and text are equal. */
public class NotificationBanner {
    private final int colorRes;
    private final String text;
    private final View.OnClickListener listener;
    /**
     * Defaults to white. A change made through setTextColor shows only if it comes before
     * showBanners, since colours are read only while the views are built.
     */
    private int textColorRes = android.R.color.white;

    public NotificationBanner(int colorRes, String text, View.OnClickListener listener) {
        this.colorRes = colorRes;
        this.text = text;
        this.listener = listener;
    }

    public void setTextColor(int colorRes) {
        this.textColorRes = colorRes;
    }

    /** Replaces the banner views in the layout with one view per banner, in list order. */
    public static void showBanners(Activity activity, LayoutInflater inflater, LinearLayout layout, ArrayList<NotificationBanner> banners) {
        layout.removeAllViews();
        for (NotificationBanner banner : banners) {
            // Inflated with attachToRoot false so the layout params come from the parent, then
            // added explicitly below; the layout's root view must be a TextView or the cast fails.
            TextView view = (TextView) inflater.inflate(R.layout.view_notification_banner, layout, false);
            view.setText(banner.text);
            view.setBackgroundColor(ContextCompat.getColor(activity, banner.colorRes));
            view.setTextColor(ContextCompat.getColor(activity, banner.textColorRes));
            view.setOnClickListener(banner.listener);
            // A null listener makes the strip non-clickable, so taps give no press feedback.
            view.setClickable(banner.listener != null);
            layout.addView(view);
        }
        // An empty list leaves no children and sets GONE, so no empty strip takes up space.
        layout.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NotificationBanner)) return false;
        NotificationBanner other = (NotificationBanner) o;
        // Null text is equal only to null text.
        return colorRes == other.colorRes && (text == null ? other.text == null : text.equals(other.text));
    }

    @Override
    public int hashCode() {
        // Built from the same two fields equals compares, so equal banners share a hash.
        return 31 * colorRes + (text == null ? 0 : text.hashCode());
    }
}
