/*
 * Plain Spinner with only the constructor needed for inflation from XML; its behaviour is
 * unchanged.
 */
package com.obromex.ubi.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/** The trip log's filter spinner. */
public class TripLogSpinner extends Spinner {

    public TripLogSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
