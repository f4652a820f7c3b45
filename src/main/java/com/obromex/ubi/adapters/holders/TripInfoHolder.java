/*
 * Wraps an info tile already inflated in an Activity: a fixed title and image set once in the
 * constructor, plus a value text that callers update. The value accepts either a plain String or a
 * Spannable for styled text. showNotAvailable combines setValue and setValueColor to mark the
 * value as missing.
 */
package com.obromex.ubi.adapters.holders;

import android.app.Activity;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obromex.tdrive.fleet.R;

public class TripInfoHolder {
    private final View rootView;
    private final ImageView imageView;
    private final TextView valueView;

    public TripInfoHolder(Activity activity, int rootLayoutId, int imageId, String title) {
        rootView = activity.findViewById(rootLayoutId);
        // The title view is not kept as a field, so the title cannot be changed after
        // construction.
        TextView titleView = rootView.findViewById(R.id.tvTripInfoTitle);
        titleView.setText(title);
        imageView = rootView.findViewById(R.id.ivTripInfoImage);
        imageView.setImageResource(imageId);
        valueView = rootView.findViewById(R.id.tvTripInfoValue);
        // Clears whatever text the layout holds so the tile shows an empty value until the caller
        // sets one.
        setValue("");
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public void setValue(Spannable value) {
        valueView.setText(value);
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    /**
     * setTextColor takes a color value, so color must be a resolved color, not a resource id.
     */
    public void setValueColor(int color) {
        valueView.setTextColor(color);
    }

    /**
     * Sets the text to "n/a" and colors it; the color stays after a later setValue until
     * setValueColor is called again.
     */
    public void showNotAvailable(int color) {
        setValue("n/a");
        setValueColor(color);
    }
}
