/*
 * Issues a GET of /drivers/{driverId}/tracking and reads the reply as a TrackingResponse.
 */
package com.obromex.dd.api.requests;

import com.obromex.dd.networking.requests.JsonRequest;
import com.obromex.dd.networking.responses.TrackingResponse;

public class DriverTrackingRequest extends JsonRequest<TrackingResponse> {

    public DriverTrackingRequest(long driverId) {
        // Driver 42 gives the path /drivers/42/tracking.
        super(TrackingResponse.class, "GET", "/drivers/" + driverId + "/tracking", null);
    }
}
