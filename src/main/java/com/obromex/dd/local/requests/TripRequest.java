package com.obromex.dd.local.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.responses.TripResponse;
import com.octo.android.robospice.request.SpiceRequest;

/** The stored trip with this trip id (null in the response when it is not stored). */
public class TripRequest extends SpiceRequest<TripResponse> {

    private final long tripId;

    public TripRequest(long tripId) {
        super(TripResponse.class);
        this.tripId = tripId;
        setRetryPolicy(null);
    }

    @Override
    public TripResponse loadDataFromNetwork() throws Exception {
        TripResponse response = new TripResponse();
        response.setTrip(UBIApplication.getDataManager().getTrip(tripId));
        return response;
    }
}
