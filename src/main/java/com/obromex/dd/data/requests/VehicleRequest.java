package com.obromex.dd.data.requests;

import com.obromex.dd.local.requests.VehicleLocalRequest;

/** The stored vehicle with this id. */
public class VehicleRequest extends VehicleLocalRequest {

    public VehicleRequest(long vehicleId) {
        super(vehicleId);
    }
}
