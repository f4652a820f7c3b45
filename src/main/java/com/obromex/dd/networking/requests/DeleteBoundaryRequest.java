/*
 * Sends a DELETE for one boundary of a vehicle, keyed by the boundary's id, and parses the reply
 * as a Boolean.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.model.BoundaryItem;

public class DeleteBoundaryRequest extends JsonRequest<Boolean> {

    public DeleteBoundaryRequest(long vehicleId, BoundaryItem boundary) {
        super(Boolean.class, "DELETE", "/vehicles/" + vehicleId + "/boundaries/" + boundary.getId(), null);
    }
}
