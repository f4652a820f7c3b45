/*
 * Draws a pie chart as consecutive filled wedges, each taking its sector's fraction of 360
 * degrees, starting at twelve o'clock and going clockwise. The pie is the largest circle that fits
 * inside the padding, centred in the view. setChartSectors replaces the data and requests a
 * redraw.
 */
package com.obromex.ubi.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Pie chart drawn from sectors, each a fraction of the full circle with its own colour. */
public class PieChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private Sector[] sectors = new Sector[0];

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChartSectors(Sector[] sectors) {
        this.sectors = sectors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        // Centres the square: in a 200x100 content area the square is 100 wide and starts 50 in
        // from the left padding.
        float left = getPaddingLeft() + (width - size) / 2;
        float top = getPaddingTop() + (height - size) / 2;
        oval.set(left, top, left + size, top + size);
        // -90 degrees is straight up, since drawArc measures angles clockwise from three o'clock.
        float start = -90;
        for (Sector sector : sectors) {
            // Example: fractions 0.25 and 0.5 draw wedges of 90 and 180 degrees. Fractions that
            // sum to less than 1 leave the rest of the circle unpainted.
            float sweep = sector.fraction * 360;
            paint.setColor(sector.color);
            // useCenter true fills each wedge down to the centre instead of drawing only a chord
            // segment.
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }

    public class Sector {
        private final float fraction;
        private final int color;

        public Sector(float fraction, int color) {
            this.fraction = fraction;
            this.color = color;
        }
    }
}
