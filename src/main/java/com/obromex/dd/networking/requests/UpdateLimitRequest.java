/*
 * Sends a changed limit or boundary of a vehicle with a PUT. The object is the JSON body, and the
 * answer is a LimitsResponse.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.model.BoundaryItem;
import com.obromex.dd.networking.model.Limit;
import com.obromex.dd.networking.responses.LimitsResponse;

/** Saves a changed driving limit (by type) or boundary (by id). */
public class UpdateLimitRequest extends JsonRequest<LimitsResponse> {

    /**
     * The path ends with the limit's type.
     */
    public UpdateLimitRequest(long vehicleId, Limit limit) {
        super(LimitsResponse.class, "PUT", "/vehicles/" + vehicleId + "/limits/" + limit.getType(), limit);
    }

    /**
     * The path ends with the boundary's id.
     */
    public UpdateLimitRequest(long vehicleId, BoundaryItem boundary) {
        super(LimitsResponse.class, "PUT", "/vehicles/" + vehicleId + "/boundaries/" + boundary.getId(), boundary);
    }
}
