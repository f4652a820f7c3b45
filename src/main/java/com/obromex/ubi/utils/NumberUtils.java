package com.obromex.ubi.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.RelativeSizeSpan;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Trip;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/** Styled number texts, rounding, ordinals and texts of trip points and route types. */
public class NumberUtils {

    /** Joins the parts, each in its font and relative size; spaced puts a space between parts. */
    public static Spannable buildStyledText(String[] parts, Typeface[] fonts, float[] sizes, boolean spaced) {
        return build(parts, fonts, sizes, null, spaced);
    }

    /** Parts in their fonts, sizes and colours, separated by spaces, e.g. "60" and "mph". */
    public static Spannable buildStyledText(String[] parts, Typeface[] fonts, float[] sizes, Integer[] colors) {
        return build(parts, fonts, sizes, colors, true);
    }

    public static Spannable buildColoredText(String[] parts, float[] sizes, Integer[] colors, boolean spaced) {
        return build(parts, null, sizes, colors, spaced);
    }

    private static Spannable build(String[] parts, Typeface[] fonts, float[] sizes, Integer[] colors, boolean spaced) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (spaced && i > 0) text.append(" ");
            int start = text.length();
            text.append(parts[i]);
            int end = text.length();
            if (fonts != null && fonts[i] != null) text.setSpan(new FontSpan(fonts[i]), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new RelativeSizeSpan(sizes[i]), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (colors != null) text.setSpan(new ForegroundColorSpan(colors[i]), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** Rounds half up to the given decimals; the result keeps the whole part. */
    public static int round(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).intValue();
    }

    /** English ordinal suffix: 1 "st", 2 "nd", 3 "rd", 11 "th", 22 "nd". */
    public static String getNumberSuffix(int number) {
        if (number % 100 >= 11 && number % 100 <= 13) return "th";
        switch (number % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public static String toHtmlSuffix(String suffix) {
        return "<sup><small>" + suffix + "</small></sup>";
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean is24HourFormat() {
        return DateFormat.is24HourFormat(UBIApplication.getAppContext());
    }

    /** Daily mileage and driving time points are shown as buttons, not map markers. */
    public static boolean isValidType(Trip.PointType type) {
        return type != Trip.PointType.DAILY_MILEAGE && type != Trip.PointType.DRIVING_TIME;
    }

    public static CharSequence buildPointTitle(Trip.PointType type, Trip.TripPoint point) {
        return !TextUtils.isEmpty(point.getTitle()) ? point.getTitle() : readable(type.name());
    }

    /** The vehicle's name, then where the point is: its address, or its coordinates until the address is known. */
    public static CharSequence buildPointDescription(Vehicle vehicle, Trip.PointType type, Trip.TripPoint point, Typeface font) {
        String place = !TextUtils.isEmpty(point.getAddress()) ? point.getAddress()
                : String.format(Locale.US, "%.5f, %.5f", point.getLatitude(), point.getLongitude());
        String name = vehicle != null ? vehicle.getName() : "";
        return buildStyledText(new String[]{name + "\n", place}, new Typeface[]{null, font}, new float[]{1.0f, 0.9f}, false);
    }

    /** Explains a route's road or area type in a dialog. */
    public static void showTypeInfo(String type, FragmentManager fragmentManager, Context context) {
        DialogUtils.showInfoDialog(fragmentManager, context.getString(R.string.utils_route_type_info, readable(type)), context);
    }

    /** "HARSH_ACCELERATION" or "harsh_acceleration" as "Harsh acceleration". */
    static String readable(String key) {
        String words = key.replace('_', ' ').toLowerCase(Locale.getDefault());
        return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /** Draws its text in the given font. */
    private static class FontSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        FontSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
