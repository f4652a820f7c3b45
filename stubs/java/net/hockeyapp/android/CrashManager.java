package net.hockeyapp.android;

import android.content.Context;

/**
 * Stand-in for HockeyApp's crash reporting, whose service is gone: registering keeps the listener
 * and sends nothing.
 */
public class CrashManager {
    static CrashManagerListener listener;

    public static void register(Context context, String appIdentifier, CrashManagerListener crashListener) {
        listener = crashListener;
    }
}
