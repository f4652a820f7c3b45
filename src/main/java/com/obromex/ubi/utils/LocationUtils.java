package com.obromex.ubi.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.obromex.dd.UBIApplication;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.WelcomeActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The phone's settings that trip recording needs, the signed-in state, and small view helpers. */
public class LocationUtils {

    public static boolean isTrackingDisabled(Context context) {
        return !DeviceUtils.isTrackingOn(context);
    }

    public static boolean isLocationDisabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isLocationPermissionMissing(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** Background refresh counts as off in airplane mode, as on the settings screen. */
    public static boolean isBackgroundRefreshDisabled(Context context) {
        return isAirplaneModeOn(context);
    }

    /** Recommended, not required: Wi-Fi on, Bluetooth on and notifications allowed. */
    public static boolean hasRecommendedIssue(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return !wifiManager.isWifiEnabled()
                || (bluetoothAdapter != null && !bluetoothAdapter.isEnabled())
                || !DeviceUtils.areNotificationsEnabled(context);
    }

    /** Accounts with their own title bar branding keep the plain drawer colours. */
    public static boolean useDefaultMenuColors() {
        SharedPreferences prefs = UBIApplication.getPreferences();
        return !prefs.getString("title_bar_bg_color", "").isEmpty() || !prefs.getString("title_bar_bg_image", "").isEmpty();
    }

    /** Appends the screen's state to the app log (app.log in the log directory) that support uploads. */
    public static void logAppState(SharedPreferences prefs, Activity activity, String event) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                + " " + activity.getClass().getSimpleName() + " " + event
                + " role=" + prefs.getString("role", "")
                + " deviceType=" + prefs.getString("deviceType", "")
                + " tracking=" + DeviceUtils.isTrackingOn(activity)
                + " inTrip=" + prefs.getBoolean("inTripNow", false) + "\n";
        try (Writer writer = new FileWriter(new File(LogFileHelper.getLogDirectory(), "app.log"), true)) {
            writer.write(line);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Signs out: clearAccount removes the account's prefs; unless keepScreen, the app starts over. */
    public static void logout(Activity activity, boolean clearAccount, boolean keepScreen) {
        if (clearAccount) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().apply();
        }
        if (!keepScreen) {
            Intent intent = new Intent(activity, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /** After a confirmation, deletes everything stored on the phone and signs out. */
    public static void showResetDialog(FragmentManager fragmentManager, Activity activity) {
        DialogUtils.showConfirmDialog(fragmentManager, (dialog, which) -> {
            UBIApplication.getDataManager().getWritableDatabase().delete("items", null, null);
            logout(activity, true, false);
        }, activity.getString(R.string.MENU_RESET), activity.getString(R.string.MENU_RESET), activity, activity.getString(R.string.utils_reset_message));
    }

    public static void setEnabledRecursively(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledRecursively(group.getChildAt(i), enabled);
            }
        }
    }

    /** A plain drawable of the colour written as "#rrggbb". */
    public static Drawable createColorDrawable(String color) {
        return new ColorDrawable(Color.parseColor(color));
    }

    /** True when the colour is closer to black than to white, so light (white) text reads on it. */
    public static boolean isDarkColor(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance <= 127.5;
    }
}
