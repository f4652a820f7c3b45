package com.obromex.ubi.utils;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;

import com.obromex.tdrive.fleet.R;

import java.util.Observer;

/** Trip tracking on this phone (pref tracking_enabled) and the phone's device type. */
public class DeviceUtils2 {

    public static boolean isTrackingOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tracking_enabled", true);
    }

    /** "smartphone", "obd", "ble" or "ibeacon"; empty when unknown. */
    public static String getDeviceType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("deviceType", "");
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Turns tracking on at once, or off after a confirmation; the observer is told the new state. */
    public static void toggleTracking(FragmentManager fragmentManager, Activity activity, Observer observer) {
        if (isTrackingOn(activity)) {
            DialogUtils.showConfirmDialog(fragmentManager, (dialog, which) -> setTracking(activity, false, observer),
                    activity.getString(R.string.utils_tracking_off_title), activity.getString(R.string.utils_tracking_off_button),
                    activity, activity.getString(R.string.utils_tracking_off_message));
        } else {
            setTracking(activity, true, observer);
        }
    }

    /** Tracking starts again with the settings just saved. */
    public static void restartTracking(Context context) {
        if (!isTrackingOn(context)) {
            setTracking(context, true, null);
        }
    }

    private static void setTracking(Context context, boolean on, Observer observer) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tracking_enabled", on).apply();
        TrackingUtils.broadcastTrackingChange(context);
        if (observer != null) {
            observer.update(null, on);
        }
    }
}
