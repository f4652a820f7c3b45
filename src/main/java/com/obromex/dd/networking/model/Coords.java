/*
 * A latitude and longitude pair fixed at construction: the class has getters but no setters.
 */
package com.obromex.dd.networking.model;

/** One boundary corner. */
public class Coords {
    private double latitude;
    private double longitude;

    public Coords(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
