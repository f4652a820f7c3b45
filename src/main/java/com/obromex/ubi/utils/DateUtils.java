/*
 * Turns a millisecond timestamp into a phrase relative to the current time, using the platform
 * formatter with minutes as the smallest unit.
 */
package com.obromex.ubi.utils;

import android.content.Context;

/** Relative times such as "5 minutes ago". */
public class DateUtils {

    public static CharSequence getTimeAgo(long timestamp, Context context) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS);
    }
}
