package com.obromex.dd.data.requests;

import com.obromex.dd.networking.requests.VehicleLimitsRequest;

/** The vehicle's limits of one group as last fetched. */
public class GetLimitsRequest extends com.obromex.dd.local.requests.GetLimitsRequest {

    public GetLimitsRequest(long vehicleId, VehicleLimitsRequest.LimitType type) {
        super(vehicleId, type);
    }
}
