package com.obromex.dd;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obromex.ubi.DriverActivity;
import com.obromex.ubi.HomeActivity;
import com.obromex.ubi.WelcomeActivity;
import com.obromex.ubi.data.DataManager;

/** The application: app-wide context, prefs, local store and the signed-in role's home screen. */
public class UBIApplication extends Application {

    private static Context appContext;
    private static DataManager dataManager;

    private int resumedActivities;
    private boolean settingsWarningPending = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Runs a moment after the last pause; no resumed screen by then means the app went to the background.
    private final Runnable backgroundCheck = () -> {
        if (resumedActivities == 0) settingsWarningPending = true;
    };

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        dataManager = new DataManager(appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static DataManager getDataManager() {
        return dataManager;
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    private static boolean isDriver() {
        return "driver".equals(getPreferences().getString("role", ""));
    }

    /** Every role starts on the vehicle list; it loads a driver's own vehicle and sends the driver on to it. */
    private static Intent homeScreenIntent(Context context) {
        return new Intent(context, HomeActivity.class);
    }

    public static boolean isHomeScreen(Activity activity) {
        return activity.getClass() == (isDriver() ? DriverActivity.class : HomeActivity.class);
    }

    /** Opens the home screen in place of the current task; false when the activity already is it. */
    public static boolean openHomeScreen(Activity activity) {
        if (isHomeScreen(activity)) return false;
        Intent intent = homeScreenIntent(activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        return true;
    }

    /** Opens the signed-in role's home screen, none when signed out, then runs onContinue (which closes the caller). */
    public static void continueToApp(Activity activity, Runnable onContinue) {
        if (!getPreferences().getString("auth_key", "").isEmpty()) activity.startActivity(homeScreenIntent(activity));
        onContinue.run();
    }

    /** Starts the app again from its launcher screen, in a new task. */
    public static void restartApp() {
        Intent intent = new Intent(appContext, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(intent);
    }

    /** True once after each return to the foreground (and at launch). */
    public boolean isSettingsWarningPending() {
        boolean pending = settingsWarningPending;
        settingsWarningPending = false;
        return pending;
    }

    public void onActivityResumed() {
        resumedActivities++;
    }

    public void onActivityPaused() {
        resumedActivities--;
        handler.removeCallbacks(backgroundCheck);
        handler.postDelayed(backgroundCheck, 1000);
    }
}
