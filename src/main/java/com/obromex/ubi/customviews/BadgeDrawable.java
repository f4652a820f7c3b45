/*
 * Draws a badge: a filled circle pinned to the top-right of the bounds, with white bold text
 * centred in it. setCount changes what is drawn and asks for a redraw. Alpha and colour filter are
 * applied to both paints together, so circle and text fade or tint as one.
 */
package com.obromex.ubi.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/** Draws a count in a coloured circle in the top-right corner; the circle spans 1/sizeRatio of the bounds. */
public class BadgeDrawable extends Drawable {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final float sizeRatio;
    /**
     * Empty means no badge; draw checks this first and paints nothing.
     */
    private String count = "";

    public BadgeDrawable(Context context, float sizeRatio, int colorRes) {
        this.sizeRatio = sizeRatio;
        badgePaint.setColor(ContextCompat.getColor(context, colorRes));
        textPaint.setColor(ContextCompat.getColor(context, android.R.color.white));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(int count) {
        // Zero or negative counts clear the badge rather than showing "0".
        this.count = count > 0 ? Integer.toString(count) : "";
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (count.isEmpty()) return;
        Rect bounds = getBounds();
        // Example: 48x60 bounds with sizeRatio 2 give a diameter of 24 and a radius of 12, centred
        // at (right - 12, top + 12).
        float radius = Math.min(bounds.width(), bounds.height()) / sizeRatio / 2;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);
        // Two or more digits use a smaller size (1.1 × radius, 13.2 for radius 12) than one digit
        // (1.4 × radius, 16.8), so longer counts still fit inside the circle.
        textPaint.setTextSize(radius * (count.length() > 1 ? 1.1f : 1.4f));
        textPaint.getTextBounds(count, 0, count.length(), textBounds);
        // drawText takes the baseline; adding half the measured text height moves it down so the
        // glyphs sit centred on centerY.
        canvas.drawText(count, centerX, centerY + textBounds.height() / 2f, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        badgePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because everything outside the circle is left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
