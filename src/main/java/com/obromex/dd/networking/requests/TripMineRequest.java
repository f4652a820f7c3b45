package com.obromex.dd.networking.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Trip;

import java.util.Collections;

/** Sets or clears a trip's "not my driving" flag; the trip the server returns replaces the stored one. */
public class TripMineRequest extends JsonRequest<String> {

    public TripMineRequest(boolean notMine, long tripId, long vehicleId) {
        super(String.class, "PUT", "/vehicles/" + vehicleId + "/trips/" + tripId + "/mine", Collections.singletonMap("notMine", notMine));
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String text = super.loadDataFromNetwork();
        Trip trip = GSON.fromJson(text, Trip.class);
        UBIApplication.getDataManager().save("trips", String.valueOf(trip.getTripId()), trip);
        return text;
    }
}
