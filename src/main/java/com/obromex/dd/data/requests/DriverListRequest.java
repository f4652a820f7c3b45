/*
 * Collects every entry of the "drivernotificationsettings" section into one
 * NotificationSettingsResponse, each entry read as a DriverNotificationSettings.
 */
package com.obromex.dd.data.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Driver;
import com.obromex.dd.networking.responses.NotificationSettingsResponse;
import com.octo.android.robospice.request.SpiceRequest;

/** The stored notification settings of every driver. */
public class DriverListRequest extends SpiceRequest<NotificationSettingsResponse> {

    public DriverListRequest() {
        super(NotificationSettingsResponse.class);
        setRetryPolicy(null);
    }

    @Override
    public NotificationSettingsResponse loadDataFromNetwork() throws Exception {
        // A new response is built on each run, so nothing from an earlier load is kept; whatever
        // loadAll gives for an empty section is passed on as it is.
        NotificationSettingsResponse response = new NotificationSettingsResponse();
        response.setNotificationSettings(UBIApplication.getDataManager()
                .loadAll("drivernotificationsettings", Driver.DriverNotificationSettings.class));
        return response;
    }
}
