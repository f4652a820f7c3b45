/*
 * Reads the health alerts stored under the section "healthalerts" with the vehicle id as key
 * (vehicle 5 is "5"), and throws when that entry is absent so the caller sees a failure.
 */
package com.obromex.dd.local.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.responses.HealthAlertsResponse;
import com.octo.android.robospice.request.SpiceRequest;

/** The health alerts last fetched for the vehicle; fails when none is stored. */
public class HealthAlertsLocalRequest extends SpiceRequest<HealthAlertsResponse> {

    private final long vehicleId;

    public HealthAlertsLocalRequest(long vehicleId) {
        super(HealthAlertsResponse.class);
        this.vehicleId = vehicleId;
        // Retries are off because a local miss would only repeat.
        setRetryPolicy(null);
    }

    @Override
    public HealthAlertsResponse loadDataFromNetwork() throws Exception {
        HealthAlertsResponse response = UBIApplication.getDataManager().load("healthalerts", String.valueOf(vehicleId), HealthAlertsResponse.class);
        if (response == null) throw new Exception("Nothing stored under healthalerts " + vehicleId);
        return response;
    }
}
