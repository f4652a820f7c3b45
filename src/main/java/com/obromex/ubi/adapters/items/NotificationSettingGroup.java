/*
 * Groups the settings into email and push sets, so one action can read or write a whole set for a
 * driver. isEnabled is true as soon as any setting in the group is 1. copyValues and setValue
 * write every setting in the group.
 */
package com.obromex.ubi.adapters.items;

import com.obromex.dd.networking.model.Driver;

import java.util.Arrays;
import java.util.List;

/** The two kinds of notifications; a group is on for a driver when any of its settings is. */
public enum NotificationSettingGroup {
    EMAILS_AND_REPORTS(NotificationSetting.EMAIL_SPEEDING, NotificationSetting.EMAIL_BOUNDARY,
            NotificationSetting.EMAIL_VEHICLE_HEALTH, NotificationSetting.WEEKLY_REPORT),
    MOBILE_NOTIFICATION(NotificationSetting.PUSH_SPEEDING, NotificationSetting.PUSH_BOUNDARY,
            NotificationSetting.PUSH_VEHICLE_HEALTH);

    private final List<NotificationSetting> settings;

    NotificationSettingGroup(NotificationSetting... settings) {
        // Arrays.asList gives a fixed-size list, so getSettings callers cannot add or remove
        // settings.
        this.settings = Arrays.asList(settings);
    }

    public List<NotificationSetting> getSettings() {
        return settings;
    }

    public boolean isEnabled(Driver.DriverNotificationSettings values) {
        for (NotificationSetting setting : settings) {
            if (setting.isEnabled(values)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies each setting as 1 or 0. For example, a value of 2 in from is read as off and is
     * written as 0 in to.
     */
    public void copyValues(Driver.DriverNotificationSettings from, Driver.DriverNotificationSettings to) {
        for (NotificationSetting setting : settings) {
            setting.setValue(to, setting.isEnabled(from) ? 1 : 0);
        }
    }

    /**
     * Gives every setting in the group the same value, for example 0 to turn off all of its
     * notifications.
     */
    public void setValue(Driver.DriverNotificationSettings values, int value) {
        for (NotificationSetting setting : settings) {
            setting.setValue(values, value);
        }
    }
}
