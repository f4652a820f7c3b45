/*
 * Builds a PUT to "/notification-settings" from the stored settings of each listed driver. Every
 * setting in updatedSettings is set to on or off to match the template. The answer is passed to
 * GetClientSettingsRequest.store. body() runs when the call is sent, so the stored settings are
 * read then, not when the request is built.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Driver;
import com.obromex.dd.networking.responses.NotificationSettingsResponse;
import com.obromex.ubi.adapters.items.NotificationSetting;
import com.obromex.ubi.data.DataManager;

import java.util.ArrayList;
import java.util.List;

/** Gives the listed settings the template's values for each driver, and sends the drivers' settings. */
public class SaveAccountSettingsRequest extends JsonRequest<NotificationSettingsResponse> {

    private final List<Long> driverIds;
    private final Driver.DriverNotificationSettings template;
    private final List<NotificationSetting> updatedSettings;

    public SaveAccountSettingsRequest(List<Long> driverIds, Driver.DriverNotificationSettings template, List<NotificationSetting> updatedSettings) {
        super(NotificationSettingsResponse.class, "PUT", "/notification-settings", null);
        this.driverIds = driverIds;
        this.template = template;
        this.updatedSettings = updatedSettings;
    }

    @Override
    protected Object body() {
        DataManager data = UBIApplication.getDataManager();
        List<Driver.DriverNotificationSettings> changed = new ArrayList<>();
        for (Long driverId : driverIds) {
            Driver.DriverNotificationSettings settings = data.load("drivernotificationsettings", String.valueOf(driverId), Driver.DriverNotificationSettings.class);
            if (settings != null) {
                for (NotificationSetting setting : updatedSettings) {
                    // Each listed setting becomes 1 if the template has it enabled and 0 if not.
                    // Settings not in updatedSettings keep their stored values.
                    setting.setValue(settings, setting.isEnabled(template) ? 1 : 0);
                }
                changed.add(settings);
            }
        }
        return changed;
    }

    @Override
    public NotificationSettingsResponse loadDataFromNetwork() throws Exception {
        NotificationSettingsResponse response = super.loadDataFromNetwork();
        GetClientSettingsRequest.store(response);
        return response;
    }
}
