/*
 * Reads the events of one trip of a vehicle from its "/events" path.
 */
package com.obromex.dd.networking.requests;

import android.content.Context;

import com.obromex.dd.networking.responses.TripEventsResponse;

public class TripEventsRequest extends JsonRequest<TripEventsResponse> {

    public TripEventsRequest(long vehicleId, long tripId, String timeZone, Context context) {
        super(TripEventsResponse.class, "GET", "/vehicles/" + vehicleId + "/trips/" + tripId + "/events", null);
    }
}
