/*
 * Maps each notification to the key it is stored under in a driver's settings, the id of its view
 * on screen, and its title. The setting is read as on only when the stored value equals 1, and it
 * is written through setValue.
 */
package com.obromex.ubi.adapters.items;

import com.obromex.dd.networking.model.Driver;
import com.obromex.tdrive.fleet.R;

/** One notification, stored as 0 or 1 under key in a driver's settings; viewId is its screen row. */
public enum NotificationSetting {
    /**
     * The email and push versions of the same alert share one title string and differ in key and
     * view id.
     */
    EMAIL_SPEEDING("emailSpeeding", R.id.setting_email_speeding, R.string.notification_setting_speeding),
    EMAIL_BOUNDARY("emailBoundary", R.id.setting_email_boundary, R.string.notification_setting_boundary),
    EMAIL_VEHICLE_HEALTH("emailVehicleHealth", R.id.setting_email_vehicle_health, R.string.notification_setting_vehicle_health),
    WEEKLY_REPORT("weeklyReport", R.id.setting_weekly_report, R.string.notification_setting_weekly_report),
    PUSH_SPEEDING("pushSpeeding", R.id.setting_push_speeding, R.string.notification_setting_speeding),
    PUSH_BOUNDARY("pushBoundary", R.id.setting_push_boundary, R.string.notification_setting_boundary),
    PUSH_VEHICLE_HEALTH("pushVehicleHealth", R.id.setting_push_vehicle_health, R.string.notification_setting_vehicle_health);

    private final String key;
    private final int viewId;
    private final int titleRes;

    NotificationSetting(String key, int viewId, int titleRes) {
        this.key = key;
        this.viewId = viewId;
        this.titleRes = titleRes;
    }

    public int getViewId() {
        return viewId;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isEnabled(Driver.DriverNotificationSettings settings) {
        // Any value other than 1 counts as off, such as 0 or 2.
        return settings.getValue(key) == 1;
    }

    public void setValue(Driver.DriverNotificationSettings settings, int value) {
        // Writes the raw value, without limiting it to 0 or 1.
        settings.setValue(key, value);
    }
}
