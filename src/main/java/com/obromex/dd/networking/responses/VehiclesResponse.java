/*
 * Holds the account's vehicles and meta data. Both default to empty, so a missing field gives no
 * null.
 */
package com.obromex.dd.networking.responses;

import com.obromex.dd.networking.model.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class VehiclesResponse {
    private List<Vehicle> vehicles = new ArrayList<>();
    private Meta meta = new Meta();

    public List<Vehicle> getVehicles() {
        return vehicles;
    }

    public void setVehicles(List<Vehicle> vehicles) {
        this.vehicles = vehicles;
    }

    public Meta getMeta() {
        return meta;
    }

    /** An error message when the list could not be fully read. */
    public static class Meta {
        private String error;

        public String getError() {
            return error;
        }
    }
}
