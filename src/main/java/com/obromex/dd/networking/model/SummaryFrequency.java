package com.obromex.dd.networking.model;

import android.content.Context;

import com.obromex.tdrive.fleet.R;

/** How often a manager gets the driving summary email; the value is what the server stores. */
public enum SummaryFrequency {
    NEVER("never", R.string.summary_frequency_never),
    DAILY("daily", R.string.summary_frequency_daily),
    WEEKLY("weekly", R.string.summary_frequency_weekly),
    MONTHLY("monthly", R.string.summary_frequency_monthly);

    private final String value;
    private final int titleRes;

    SummaryFrequency(String value, int titleRes) {
        this.value = value;
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /** The server value for a shown title, matched without regard to case. */
    public static String valueForTitle(Context context, String title) {
        for (SummaryFrequency frequency : values()) {
            if (context.getString(frequency.titleRes).equalsIgnoreCase(title)) {
                return frequency.value;
            }
        }
        return null;
    }

    /** The title for a server value; an unknown value gets the first title. */
    public static int titleResFor(String value) {
        for (SummaryFrequency frequency : values()) {
            if (frequency.value.equals(value)) {
                return frequency.titleRes;
            }
        }
        return values()[0].titleRes;
    }
}
