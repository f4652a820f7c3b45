/*
 * Holds the notification settings of drivers as a list, empty by default.
 */
package com.obromex.dd.networking.responses;

import com.obromex.dd.networking.model.Driver;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingsResponse {
    private List<Driver.DriverNotificationSettings> notificationSettings = new ArrayList<>();

    public List<Driver.DriverNotificationSettings> getNotificationSettings() {
        return notificationSettings;
    }

    public void setNotificationSettings(List<Driver.DriverNotificationSettings> notificationSettings) {
        this.notificationSettings = notificationSettings;
    }
}
