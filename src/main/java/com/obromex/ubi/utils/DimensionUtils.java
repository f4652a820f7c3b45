package com.obromex.ubi.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obromex.tdrive.fleet.R;

/** Sizes in pixels, remote images, route type icons and labelled map icons. */
public class DimensionUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Shows the image at url in the view; a null url clears it. */
    public static void loadImage(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    /** Writes a route's road or area type into label and returns its icon. */
    public static int getTypeIconRes(String type, TextView label) {
        label.setText(NumberUtils.readable(type));
        return R.drawable.ic_route_type;
    }

    /** The icon (may be null) with the name written on a white tag below it. */
    public static Bitmap addLabel(Bitmap icon, String label) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12 * density);
        float padding = 4 * density;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float labelWidth = textPaint.measureText(label) + 2 * padding;
        float labelHeight = metrics.descent - metrics.ascent + 2 * padding;
        int iconWidth = icon != null ? icon.getWidth() : 0;
        int iconHeight = icon != null ? icon.getHeight() : 0;

        int width = (int) Math.ceil(Math.max(iconWidth, labelWidth));
        Bitmap result = Bitmap.createBitmap(width, (int) Math.ceil(iconHeight + labelHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (icon != null) {
            canvas.drawBitmap(icon, (width - iconWidth) / 2f, 0, null);
        }
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.WHITE);
        float left = (width - labelWidth) / 2f;
        canvas.drawRoundRect(new RectF(left, iconHeight, left + labelWidth, iconHeight + labelHeight), padding, padding, backgroundPaint);
        canvas.drawText(label, left + padding, iconHeight + padding - metrics.ascent, textPaint);
        return result;
    }
}
