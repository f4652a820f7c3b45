/*
 * Fetches a vehicle's recalls and stores the reply under the recalls key for that vehicle id.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.responses.RecallsResponse;

public class GetRecallsRequest extends JsonRequest<RecallsResponse> {

    public GetRecallsRequest(long vehicleId) {
        super(RecallsResponse.class, "GET", "/vehicles/" + vehicleId + "/recalls", null);
        storeAs("recalls", vehicleId);
    }
}
