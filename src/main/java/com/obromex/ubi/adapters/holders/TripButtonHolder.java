/*
 * Wraps a button-like layout already inflated in an Activity, finding it by id and its title and
 * icon children inside it. The constructor applies the initial background, icon, title color and
 * title through the same setters that callers use later. Background and icon each take either a
 * resource id or a Drawable. Visibility, clicks and clickability apply to the whole root view.
 */
package com.obromex.ubi.adapters.holders;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obromex.tdrive.fleet.R;

public class TripButtonHolder {

    private final View rootView;
    private final TextView titleText;
    private final ImageView iconView;

    /**
     * backgroundId and iconId are resource ids. titleColor goes to setTextColor, so it must be a
     * color value.
     */
    public TripButtonHolder(final Activity activity, int rootLayoutId, int backgroundId, int iconId, int titleColor, String title) {
        // Children are searched inside rootView rather than the whole activity, so several buttons
        // that reuse the same child ids each bind their own title and icon.
        rootView = activity.findViewById(rootLayoutId);
        titleText = rootView.findViewById(R.id.tvTripButtonTitle);
        iconView = rootView.findViewById(R.id.ivTripButtonIcon);

        // Initial state goes through the public setters, so constructing with values and setting
        // them later give the same result.
        setBackground(backgroundId);
        setIcon(iconId);
        setTitleColor(titleColor);
        setTitle(title);
    }

    public void setBackground(int resId) {
        rootView.setBackgroundResource(resId);
    }

    public void setBackground(Drawable drawable) {
        rootView.setBackground(drawable);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    /**
     * The listener sits on the root layout, so a tap anywhere on the button, including the icon
     * and title, triggers it.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
    }

    public void setClickable(boolean clickable) {
        rootView.setClickable(clickable);
    }
}
