package com.obromex.dd.networking.responses;

/** The trip a vehicle is on. */
public class VehicleTripResponse {
    private long tripId;

    public long getTripId() {
        return tripId;
    }
}
