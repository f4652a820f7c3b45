/*
 * Reads a vehicle's health alerts; the base request saves the whole answer under kind
 * "healthalerts" and the vehicle id.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.responses.HealthAlertsResponse;

public class HealthAlertsRequest extends JsonRequest<HealthAlertsResponse> {

    public HealthAlertsRequest(long vehicleId) {
        super(HealthAlertsResponse.class, "GET", "/vehicles/" + vehicleId + "/health-alerts", null);
        // For vehicle 7 the answer is saved under ("healthalerts", "7").
        storeAs("healthalerts", vehicleId);
    }
}
