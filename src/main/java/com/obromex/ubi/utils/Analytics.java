package com.obromex.ubi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

/** Keeps the last screens shown for crash reports (pref crash_data_recent_screens); events go to the log. */
public class Analytics {

    private static final int MAX_RECENT_SCREENS = 10;

    public static void trackScreen(Activity activity, String screen) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Time-stamped entries sort in the order they were shown, so the oldest is first().
        TreeSet<String> screens = new TreeSet<>(prefs.getStringSet("crash_data_recent_screens", new TreeSet<>()));
        screens.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + screen);
        while (screens.size() > MAX_RECENT_SCREENS) {
            screens.remove(screens.first());
        }
        prefs.edit().putStringSet("crash_data_recent_screens", screens).apply();
    }

    public static void logEvent(Context context, String event) {
        Log.i("Analytics", context.getClass().getSimpleName() + ": " + event);
    }
}
