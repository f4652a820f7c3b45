/*
 * Fetches a vehicle's driver settings and, once the network call returns, saves them under the
 * settings key with the vehicle id as text, e.g. 42 becomes "42".
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.responses.DriverSettingsResponse;

/** The driver settings of a vehicle; they are kept locally by vehicle id. */
public class DriverSettingsRequest extends JsonRequest<DriverSettingsResponse> {

    /**
     * Kept because the storage key is needed after the superclass call returns.
     */
    private final long vehicleId;

    public DriverSettingsRequest(long vehicleId) {
        super(DriverSettingsResponse.class, "GET", "/vehicles/" + vehicleId + "/driver-settings", null);
        this.vehicleId = vehicleId;
    }

    @Override
    public DriverSettingsResponse loadDataFromNetwork() throws Exception {
        DriverSettingsResponse response = super.loadDataFromNetwork();
        // A reply without settings is returned as is and leaves any stored copy alone.
        if (response.getDriverSettings() != null) {
            UBIApplication.getDataManager().save("settings", String.valueOf(vehicleId), response.getDriverSettings());
        }
        return response;
    }
}
