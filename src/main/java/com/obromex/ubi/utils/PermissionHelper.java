/*
 * Checks and asks for Android runtime permissions for an activity. A check passes only when every
 * listed permission is granted. A request only opens the system dialog, and the answer arrives
 * later under the given request code.
 */
package com.obromex.ubi.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/** Runtime permission checks and requests; results go to the activity's onRequestPermissionsResult. */
public class PermissionHelper {

    public static boolean hasLocationPermission(Activity activity) {
        return hasPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
    }

    public static boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted; an empty array counts as granted.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
