/*
 * Reads a vehicle's trip boundaries. Nothing is stored.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.responses.BoundariesResponse;

public class TripBoundariesRequest extends JsonRequest<BoundariesResponse> {

    public TripBoundariesRequest(long vehicleId) {
        super(BoundariesResponse.class, "GET", "/vehicles/" + vehicleId + "/boundaries", null);
    }
}
