/*
 * Sends a DELETE with no body for one recall of a vehicle by numeric ids and reads the reply as a
 * String.
 */
package com.obromex.dd.networking.requests;

public class DeleteRecallRequest extends JsonRequest<String> {

    public DeleteRecallRequest(long vehicleId, long recallId) {
        super(String.class, "DELETE", "/vehicles/" + vehicleId + "/recalls/" + recallId, null);
    }
}
