/*
 * Frame layout that stops its ancestors from intercepting touches from finger down until up or
 * cancel, so its children receive the whole gesture.
 */
package com.obromex.ubi.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** Wraps a map so that scrolling parents do not steal its touch gestures. */
public class TouchableWrapperLayout extends FrameLayout {

    public TouchableWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Requested on down so that a scrolling parent cannot take over a drag partway
                // through; the request is passed up the whole parent chain.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released on up or cancel so parent scrolling works again for the next gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
