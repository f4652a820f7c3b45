/*
 * Sends the tracking schedule as the body of a PUT to "/tracking".
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.model.TrackingSchedule;
import com.obromex.dd.networking.responses.TrackingResponse;

public class UpdateTrackingRequest extends JsonRequest<TrackingResponse> {

    public UpdateTrackingRequest(TrackingSchedule schedule) {
        super(TrackingResponse.class, "PUT", "/tracking", schedule);
    }
}
