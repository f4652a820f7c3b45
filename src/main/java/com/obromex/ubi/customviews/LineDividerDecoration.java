/*
 * RecyclerView decoration that reserves space under each row except the last, and paints a filled
 * line of a fixed colour into that space.
 */
package com.obromex.ubi.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** Draws a line of the given colour and height (dp) below every row but the last. */
public class LineDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public LineDividerDecoration(Context context, int colorRes, int height) {
        paint.setColor(ContextCompat.getColor(context, colorRes));
        // Converts dp to pixels once: 1 dp on a 3.0 density screen gives 3 px. The cast truncates,
        // so 1 dp at density 0.75 becomes 0.
        this.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last adapter position gets no offset, so no line is drawn below the final row.
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, height);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) < state.getItemCount() - 1) {
                int top = child.getBottom();
                // The line spans the parent's width inside its horizontal padding, from the
                // child's bottom edge down by height, which fills the offset reserved in
                // getItemOffsets.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height, paint);
            }
        }
    }
}
