/*
 * Animates view visibility and size. The fades set the final visibility at once and let the fade
 * play over it. Expand and collapse change the layout height on each animation frame and restore
 * the original height when done, so later layouts size the view as before. All motion except the
 * stock fades runs for the 300 ms DURATION.
 */
package com.obromex.ubi.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/** Fade, expand/collapse and rotate animations of views. */
public class ViewAnimationUtils {

    private static final int DURATION = 300;

    public static Animation createShowAnimation(Context context, View view) {
        return AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
    }

    public static Animation createHideAnimation(Context context, View view) {
        return AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
    }

    public static void show(View view) {
        // The view is made visible before the fade starts, so the fade is drawn.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(createShowAnimation(view.getContext(), view));
    }

    public static void hide(View view) {
        // A view that is already hidden starts no fade-out.
        if (view.getVisibility() != View.VISIBLE) return;
        // A parent keeps drawing a gone child while its animation runs.
        view.setVisibility(View.GONE);
        view.startAnimation(createHideAnimation(view.getContext(), view));
    }

    /** Turns the view to an absolute angle; the angle stays on the view. */
    public static void rotate(View view, int degrees) {
        // The view property animator starts on its own; calling again with the current angle moves
        // nothing.
        view.animate().rotation(degrees).setDuration(DURATION);
    }

    /** Grows the view from no height to its full height. */
    public static void expand(final View view) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        final int originalHeight = params.height;
        // The view must have a parent. Measuring at the parent's exact width with unbounded height
        // gives the full content height.
        int parentWidth = ((View) view.getParent()).getWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        // The height is set to zero before the view is shown, so the first frame does not flash at
        // full height.
        params.height = 0;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame puts back the original layout height, such as wrap_content,
                // rather than the measured pixels.
                params.height = interpolatedTime == 1 ? originalHeight : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    public static void collapse(View view) {
        collapse(view, null);
    }

    /** Shrinks the view to no height, then hides it; listener (may be null) hears the end. */
    public static void collapse(final View view, Animation.AnimationListener listener) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        final int originalHeight = params.height;
        // Starts from the height of the last measure; e.g. 200 px at interpolated time 0.25 gives
        // 200 - 50 = 150.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    // Restores the layout height after hiding, so a later expand reads the
                    // original value.
                    params.height = originalHeight;
                } else {
                    params.height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
