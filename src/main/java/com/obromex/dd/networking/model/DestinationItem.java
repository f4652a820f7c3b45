package com.obromex.dd.networking.model;

/** A named destination of a vehicle, drawn on the trip map. */
public class DestinationItem {
    private String name;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
