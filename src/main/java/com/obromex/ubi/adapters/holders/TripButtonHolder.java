package com.obromex.ubi.adapters.holders;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obromex.tdrive.fleet.R;

/**
 * Wraps a button block found in the activity by id. Every part is set in the constructor and can
 * be changed later.
 */
public class TripButtonHolder {

    private final View rootView;
    private final TextView titleText;
    private final ImageView iconView;

    /**
     * backgroundId and iconId are resource ids. titleColorId goes to setTextColor, so it must be a
     * color value.
     */
    public TripButtonHolder(final Activity activity, int rootLayoutId, int backgroundId, int iconId, int titleColorId, String btnTxt) {
        rootView = activity.findViewById(rootLayoutId);
        titleText = (TextView) rootView.findViewById(R.id.tvTripButtonTitle);
        iconView = (ImageView) rootView.findViewById(R.id.ivTripButtonIcon);

        setBackground(backgroundId);
        setIcon(iconId);
        setTitleColor(titleColorId);
        setTitle(btnTxt);
    }

    public void setBackground(int resId) {
        rootView.setBackgroundResource(resId);
    }

    public void setBackground(Drawable resDrawable) {
        rootView.setBackground(resDrawable);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setIcon(Drawable resDrawable) {
        iconView.setImageDrawable(resDrawable);
    }

    /**
     * strId is the text itself, not a string resource id.
     */
    public void setTitle(String strId) {
        titleText.setText(strId);
    }

    public void setTitleColor(int colorId) {
        titleText.setTextColor(colorId);
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    public void setOnClickListener(View.OnClickListener clicklistener) {
        rootView.setOnClickListener(clicklistener);
    }

    /**
     * View.setOnClickListener also makes the view clickable. To disable clicks, call
     * setClickable(false) after setting the listener.
     */
    public void setClickable(boolean clickable) {
        rootView.setClickable(clickable);
    }
}
