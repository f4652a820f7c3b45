/*
 * Keeps the driver's tracking schedule in the app's shared preferences: the mode, which weekdays
 * are on, and the start, stop and resume times stored as epoch milliseconds. Readers fall back to
 * defaults when a key is unset: every day on, 08:00 to 18:00, and resume now. saveTrackingSchedule
 * writes a server schedule over the same keys in one edit. Day keys are built from the Calendar
 * day constant, e.g. tracking_day_2 for Monday, so reading and writing both go through DAY_IDS.
 */
package com.obromex.ubi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.TrackingSchedule;
import com.obromex.tdrive.fleet.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The driver's tracking schedule as kept in the prefs, and the broadcast of its changes. */
public class TrackingUtils {

    /** Calendar day constants, in the order the schedule lists them. */
    public static final int[] DAY_IDS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    private static SharedPreferences prefs() {
        return UBIApplication.getPreferences();
    }

    /** "always_on", "schedule" or "restart". */
    public static String getTrackingMode() {
        return prefs().getString("tracking_mode", "always_on");
    }

    public static void saveTrackingMode(String mode) {
        prefs().edit().putString("tracking_mode", mode).apply();
    }

    public static Map<Integer, Boolean> getDayEnabledMap() {
        Map<Integer, Boolean> days = new HashMap<>();
        for (int day : DAY_IDS) {
            days.put(day, prefs().getBoolean("tracking_day_" + day, true));
        }
        return days;
    }

    public static void saveDayEnabledMap(Map<Integer, Boolean> days) {
        SharedPreferences.Editor editor = prefs().edit();
        for (int day : DAY_IDS) {
            // The map must hold a value for each of the seven days, since each one is unboxed to a
            // boolean here.
            editor.putBoolean("tracking_day_" + day, days.get(day));
        }
        editor.apply();
    }

    public static Calendar getStartCalendar() {
        return getCalendar("tracking_start_time", todayAt(8));
    }

    public static Calendar getStopCalendar() {
        return getCalendar("tracking_stop_time", todayAt(18));
    }

    public static Calendar getResumeCalendar() {
        return getCalendar("tracking_resume_time", Calendar.getInstance());
    }

    public static void saveStartCalendar(Calendar calendar) {
        prefs().edit().putLong("tracking_start_time", calendar.getTimeInMillis()).apply();
    }

    public static void saveStopCalendar(Calendar calendar) {
        prefs().edit().putLong("tracking_stop_time", calendar.getTimeInMillis()).apply();
    }

    public static void saveResumeCalendar(Calendar calendar) {
        prefs().edit().putLong("tracking_resume_time", calendar.getTimeInMillis()).apply();
    }

    /** Stores the schedule the server returned. An empty day list (always on) keeps the chosen days. */
    public static void saveTrackingSchedule(TrackingSchedule schedule) {
        // One editor and one apply carry every field, so the new mode and days land together.
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("tracking_mode", schedule.getMode());
        List<String> days = schedule.getDays();
        if (days != null && !days.isEmpty()) {
            // getWeekdays is indexed by the Calendar constants, so names[Calendar.MONDAY] is
            // "Monday", lowercased here to "monday". The server's day list must use these
            // lowercase English names to match.
            String[] names = DateFormatSymbols.getInstance(Locale.US).getWeekdays();
            for (int day : DAY_IDS) {
                editor.putBoolean("tracking_day_" + day, days.contains(names[day].toLowerCase(Locale.US)));
            }
        }
        // A missing time leaves the stored one in place.
        if (schedule.getStartTime() != null) editor.putLong("tracking_start_time", schedule.getStartTime().getTime());
        if (schedule.getStopTime() != null) editor.putLong("tracking_stop_time", schedule.getStopTime().getTime());
        if (schedule.getResumeTime() != null) editor.putLong("tracking_resume_time", schedule.getResumeTime().getTime());
        editor.apply();
    }

    /** Compares the times of day only; e.g. 22:00 against 06:00 is positive. */
    public static int compareCalendars(Calendar first, Calendar second) {
        // Dates are ignored: 22:00 gives 1320 and 06:00 gives 360, so the result is positive.
        return Integer.compare(minuteOfDay(first), minuteOfDay(second));
    }

    /** The enabled days, e.g. "Mon, Wed, Fri"; overnight names the day after each (the stop day). */
    public static String describeSchedule(Context context, Map<Integer, Boolean> days, Calendar start, boolean overnight) {
        // Uses the default locale for display, unlike the US names used to match server days.
        String[] shortNames = DateFormatSymbols.getInstance().getShortWeekdays();
        List<String> names = new ArrayList<>();
        for (int day : DAY_IDS) {
            if (days.get(day)) {
                // Overnight shifts each name one day on: Monday (2) becomes 2 % 7 + 1 = 3,
                // Tuesday, and Saturday (7) wraps to 1, Sunday.
                names.add(shortNames[overnight ? day % 7 + 1 : day]);
            }
        }
        // With all seven days on, the single every-day string replaces the list.
        if (names.size() == DAY_IDS.length) {
            return context.getString(R.string.utils_every_day);
        }
        return TextUtils.join(", ", names);
    }

    public static void broadcastTrackingChange(Context context) {
        context.sendBroadcast(new Intent("com.obromex.tracking.state"));
    }

    private static Calendar getCalendar(String key, Calendar fallback) {
        // 0 marks an unset key, and the fallback is then returned as built.
        long millis = prefs().getLong(key, 0);
        // The fallback instance itself is changed and returned, so each getter builds a fresh one.
        if (millis != 0) fallback.setTimeInMillis(millis);
        return fallback;
    }

    private static Calendar todayAt(int hour) {
        Calendar calendar = Calendar.getInstance();
        // Sets only hour, minute and second, on the current date.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    private static int minuteOfDay(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
