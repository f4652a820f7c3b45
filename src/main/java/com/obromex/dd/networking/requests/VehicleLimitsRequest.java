/*
 * Reads one group of a vehicle's limits, picked by a query parameter, and has the base request
 * store the answer.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.responses.LimitsResponse;

import java.util.Locale;

/** A vehicle's limits of one group, kept locally under "vehicleId:GROUP". */
public class VehicleLimitsRequest extends JsonRequest<LimitsResponse> {

    public enum LimitType { DRIVING, BOUNDARIES, ALL }

    public VehicleLimitsRequest(long vehicleId, LimitType type) {
        // Locale.US keeps the lowercasing fixed. In a Turkish locale, for example, "BOUNDARIES"
        // would not become "boundaries".
        super(LimitsResponse.class, "GET", "/vehicles/" + vehicleId + "/limits?type=" + type.name().toLowerCase(Locale.US), null);
        // For vehicle 7 and DRIVING this gives "?type=driving" and the key "7:DRIVING".
        storeAs("limits", vehicleId + ":" + type.name());
    }
}
