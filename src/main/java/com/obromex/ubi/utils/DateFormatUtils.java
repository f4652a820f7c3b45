package com.obromex.ubi.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Date and time patterns of the screens and the server. */
public class DateFormatUtils {

    public static final String DATE_FORMAT = "EEEE, MMMM dd, yyyy";
    public static final String TIME_FORMAT = "hh:mm a";

    /** Dates as the server writes them, e.g. "2019-05-31T14:05:00". */
    public static SimpleDateFormat getServerDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }

    /** Dates sent in request parameters, e.g. "2019-05-31". */
    public static DateFormat getRequestDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    /** Starts the formatted date with a capital, as some languages write day and month names in lower case. */
    public static CharSequence formatDate(String date, Context context) {
        if (date.isEmpty()) {
            return date;
        }
        return date.substring(0, 1).toUpperCase(context.getResources().getConfiguration().locale) + date.substring(1);
    }

    /** "14:05". */
    public static String format24Hour(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /** "02:05 PM": time and AM/PM marker joined by one space. */
    public static String format12Hour(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return format12Hour(calendar);
    }

    public static String format12Hour(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
