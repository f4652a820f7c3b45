/*
 * Holds a list of vehicle groups, empty by default.
 */
package com.obromex.dd.networking.responses;

import com.obromex.dd.networking.model.VehicleGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupsResponse {
    private List<VehicleGroup> groups = new ArrayList<>();

    public List<VehicleGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<VehicleGroup> groups) {
        this.groups = groups;
    }
}
