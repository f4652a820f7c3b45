/*
 * Fetches notification settings for all drivers, then empties the stored
 * drivernotificationsettings group and saves each driver's entry keyed by driver id. store is
 * static and package-visible, so other requests in this package can save a response the same way
 * without clearing first.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Driver;
import com.obromex.dd.networking.responses.NotificationSettingsResponse;
import com.obromex.ubi.data.DataManager;

/** Every driver's notification settings; they replace the stored ones. */
public class GetClientSettingsRequest extends JsonRequest<NotificationSettingsResponse> {

    public GetClientSettingsRequest() {
        super(NotificationSettingsResponse.class, "GET", "/notification-settings", null);
    }

    @Override
    public NotificationSettingsResponse loadDataFromNetwork() throws Exception {
        NotificationSettingsResponse response = super.loadDataFromNetwork();
        // Clearing drops drivers missing from the new reply; it runs only after the network call
        // succeeds, because an exception from super skips it.
        UBIApplication.getDataManager().clear("drivernotificationsettings");
        store(response);
        return response;
    }

    static void store(NotificationSettingsResponse response) {
        DataManager data = UBIApplication.getDataManager();
        // Each entry is keyed by its driver id as text.
        for (Driver.DriverNotificationSettings settings : response.getNotificationSettings()) {
            data.save("drivernotificationsettings", String.valueOf(settings.getDriverId()), settings);
        }
    }
}
