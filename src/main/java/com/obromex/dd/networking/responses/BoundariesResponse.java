/*
 * Holds a vehicle's boundaries with the call's status.
 */
package com.obromex.dd.networking.responses;

import com.obromex.dd.networking.model.BoundaryItem;

import java.util.ArrayList;
import java.util.List;

public class BoundariesResponse {
    /**
     * Gson runs these initializers, so a missing field gives an empty status or list, not null.
     */
    private Status status = new Status();
    private List<BoundaryItem> boundaries = new ArrayList<>();

    public Status getStatus() {
        return status;
    }

    public List<BoundaryItem> getBoundaries() {
        return boundaries;
    }
}
