/*
 * Holds the vehicle groups as a list, empty by default.
 */
package com.obromex.dd.networking.responses;

import com.obromex.dd.networking.model.VehicleGroup;

import java.util.ArrayList;
import java.util.List;

public class VehicleGroupsResponse {
    private List<VehicleGroup> vehicleGroups = new ArrayList<>();

    public List<VehicleGroup> getVehicleGroups() {
        return vehicleGroups;
    }

    public void setVehicleGroups(List<VehicleGroup> vehicleGroups) {
        this.vehicleGroups = vehicleGroups;
    }
}
