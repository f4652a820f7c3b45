package com.obromex.ubi.utils;

import com.obromex.dd.UBIApplication;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/** Metric or imperial units (pref "metric", by default from the country) and number formats. */
public class UnitUtils {

    public static boolean isMetric() {
        String country = Locale.getDefault().getCountry();
        boolean imperialCountry = country.equals("US") || country.equals("LR") || country.equals("MM");
        return UBIApplication.getPreferences().getBoolean("metric", !imperialCountry);
    }

    /** Two decimals, e.g. "12.50". */
    public static NumberFormat getDecimalFormat() {
        return new DecimalFormat("0.00");
    }

    /** At most one decimal, e.g. "-3.5" or "12". */
    public static NumberFormat getScoreFormat() {
        return new DecimalFormat("0.#");
    }

    public static NumberFormat getDistanceFormat() {
        return new DecimalFormat("0.#");
    }

    /** Litres to US gallons. */
    public static float convertVolume(float litres) {
        return litres * 0.264172f;
    }

    public static double kmToMiles(int km) {
        return km * 0.621371;
    }
}
