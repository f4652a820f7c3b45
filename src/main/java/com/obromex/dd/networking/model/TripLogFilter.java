package com.obromex.dd.networking.model;

import android.content.Context;

import com.obromex.tdrive.fleet.R;

/** The periods the trip log can show; the key names the period to the server and the local store. */
public enum TripLogFilter {
    ALL("all", R.string.all_time),
    THIS_MONTH("this_month", R.string.trip_log_this_month),
    LAST_MONTH("last_month", R.string.trip_log_last_month);

    private final String key;
    private final int labelRes;

    TripLogFilter(String key, int labelRes) {
        this.key = key;
        this.labelRes = labelRes;
    }

    public String getKey() {
        return key;
    }

    public int getLabelRes() {
        return labelRes;
    }

    /** The key for a shown label, matched without regard to case; ALL's key when none matches. */
    public static String keyForLabel(Context context, String label) {
        for (TripLogFilter filter : values()) {
            if (context.getString(filter.labelRes).equalsIgnoreCase(label)) {
                return filter.key;
            }
        }
        return ALL.key;
    }
}
