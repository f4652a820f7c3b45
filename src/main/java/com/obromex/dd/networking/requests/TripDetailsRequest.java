/*
 * Fetches one trip in full for a vehicle and saves the trip from the answer under kind "trips".
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Trip;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.dd.networking.responses.TripResponse;

/** A trip in full; it is kept locally by its trip id. */
public class TripDetailsRequest extends JsonRequest<TripResponse> {

    /**
     * Takes the id from the Trip and uses the id constructor.
     */
    public TripDetailsRequest(Vehicle vehicle, Trip trip) {
        this(vehicle, trip.getTripId());
    }

    public TripDetailsRequest(Vehicle vehicle, long tripId) {
        super(TripResponse.class, "GET", "/vehicles/" + vehicle.getId() + "/trips/" + tripId, null);
    }

    @Override
    public TripResponse loadDataFromNetwork() throws Exception {
        TripResponse response = super.loadDataFromNetwork();
        Trip trip = response.getTrip();
        // The key is the trip id in the answer, not the id that was asked for. An answer without a
        // trip saves nothing.
        if (trip != null) {
            UBIApplication.getDataManager().save("trips", String.valueOf(trip.getTripId()), trip);
        }
        return response;
    }
}
