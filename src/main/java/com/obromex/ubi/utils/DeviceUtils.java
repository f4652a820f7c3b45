package com.obromex.ubi.utils;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;

import java.util.List;
import java.util.Observer;

/**
 * Role checks of the signed-in account, device set-up counts of its vehicles, trip tracking on this
 * phone (pref tracking_enabled) and the phone's device type.
 */
public class DeviceUtils {

    private static String role() {
        return UBIApplication.getPreferences().getString("role", "");
    }

    public static boolean isAdmin() {
        return role().equals("owner");
    }

    public static boolean isDispatcher() {
        return role().equals("dispatch");
    }

    public static boolean isManager() {
        return isAdmin() || isDispatcher();
    }

    public static boolean isDriver() {
        return role().equals("driver");
    }

    /** Account-wide settings (such as trip deletion) belong to the account owner. */
    public static boolean isAccountSettingsAvailable() {
        return isAdmin();
    }

    /** The phone's own settings matter only to a driver, whose phone or device records the trips. */
    public static boolean isDeviceManagementAvailable() {
        return isDriver();
    }

    public static boolean canActivateAccount() {
        return isAdmin();
    }

    /** Only the owner is held on the set-up screen until every vehicle is set up. */
    public static boolean canNavigateBack() {
        return !isAdmin() || isDriverSetupSkipped();
    }

    /** The owner has closed the home screen's set-up banner (HomeActivity stores when). */
    public static boolean isDriverSetupSkipped() {
        return UBIApplication.getPreferences().getLong("SETUP_DRIVERS_FOOTER_CLOSED", 0) != 0;
    }

    /** Vehicles whose device or driver is not set up yet. */
    public static int countPendingSetups(List<Vehicle> vehicles) {
        int count = 0;
        for (Vehicle vehicle : vehicles) {
            if (!vehicle.isSetupComplete()) count++;
        }
        return count;
    }

    public static boolean hasDevicesToSetup(List<Vehicle> vehicles) {
        return countPendingSetups(vehicles) > 0;
    }

    public static boolean isSetupComplete(List<Vehicle> vehicles) {
        return countPendingSetups(vehicles) == 0;
    }

    /** True when at least one vehicle is set up, or there is none to set up. */
    public static boolean hasDriversSetUp(List<Vehicle> vehicles) {
        return vehicles.isEmpty() || countPendingSetups(vehicles) < vehicles.size();
    }

    public static int countVehicleAlerts(List<Vehicle> vehicles) {
        int count = 0;
        for (Vehicle vehicle : vehicles) {
            count += vehicle.getAlertsCount();
        }
        return count;
    }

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
