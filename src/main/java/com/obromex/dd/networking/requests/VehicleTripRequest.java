/*
 * Reads the trip a vehicle is on now.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.responses.VehicleTripResponse;

public class VehicleTripRequest extends JsonRequest<VehicleTripResponse> {

    public VehicleTripRequest(long vehicleId) {
        super(VehicleTripResponse.class, "GET", "/vehicles/" + vehicleId + "/trip", null);
    }
}
