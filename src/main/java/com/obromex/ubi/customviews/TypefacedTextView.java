package com.obromex.ubi.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView whose font can be set by its asset path. */
public class TypefacedTextView extends TextView {

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTypeface(String fontName) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontName));
    }
}
