/*
 * Holds a named, coloured group with the ids of its vehicles; compareTo orders groups by name
 * ignoring case, so sorting a list of groups gives alphabetical order.
 */
package com.obromex.dd.networking.model;

import java.util.ArrayList;
import java.util.List;

/** A named, coloured group of vehicles; groups sort by name. */
public class VehicleGroup implements Comparable<VehicleGroup> {
    private long id;
    /**
     * Empty by default so compareTo doesn't hit a null name when the JSON omits one.
     */
    private String name = "";
    private int color;
    private List<Long> vehicleIds = new ArrayList<>();

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public List<Long> getVehicleIds() {
        return vehicleIds;
    }

    @Override
    public int compareTo(VehicleGroup other) {
        return name.compareToIgnoreCase(other.name);
    }
}
