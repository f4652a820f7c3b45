/*
 * Holds one trip with the call's status. The trip is null when absent.
 */
package com.obromex.dd.networking.responses;

import com.obromex.dd.networking.model.Trip;

public class TripResponse {
    private Status status = new Status();
    private Trip trip;

    public Status getStatus() {
        return status;
    }

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }
}
