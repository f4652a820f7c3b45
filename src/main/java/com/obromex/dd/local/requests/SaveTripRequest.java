package com.obromex.dd.local.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Trip;
import com.octo.android.robospice.request.SpiceRequest;

/** Stores the trip (by its trip id) as it is now, e.g. with a new tag. */
public class SaveTripRequest extends SpiceRequest<Trip> {

    private final Trip trip;

    public SaveTripRequest(Trip trip, long vehicleId) {
        super(Trip.class);
        this.trip = trip;
        setRetryPolicy(null);
    }

    @Override
    public Trip loadDataFromNetwork() throws Exception {
        UBIApplication.getDataManager().save("trips", String.valueOf(trip.getTripId()), trip);
        return trip;
    }
}
