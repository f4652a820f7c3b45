package com.obromex.dd.cache.requests;

import com.obromex.dd.local.requests.VehicleLocalRequest;

/** The stored vehicle with this id. */
public class VehicleCacheRequest extends VehicleLocalRequest {

    public VehicleCacheRequest(long vehicleId) {
        super(vehicleId);
    }
}
