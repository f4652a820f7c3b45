/*
 * Sets the tag of one trip. The body is {"tagId": n} and the answer a SimpleResponse.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.responses.SimpleResponse;

import java.util.Collections;

public class TripTagUpdateRequest extends JsonRequest<SimpleResponse> {

    public TripTagUpdateRequest(long vehicleId, long tripId, int tagId) {
        super(SimpleResponse.class, "PUT", "/vehicles/" + vehicleId + "/trips/" + tripId + "/tag", Collections.singletonMap("tagId", tagId));
    }
}
