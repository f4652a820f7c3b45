/*
 * Posts a boundary as the JSON body to the vehicle's boundaries path and parses the reply as a
 * LimitsResponse.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.model.BoundaryItem;
import com.obromex.dd.networking.responses.LimitsResponse;

public class CreateBoundaryRequest extends JsonRequest<LimitsResponse> {

    public CreateBoundaryRequest(long vehicleId, BoundaryItem boundary) {
        super(LimitsResponse.class, "POST", "/vehicles/" + vehicleId + "/boundaries", boundary);
    }
}
