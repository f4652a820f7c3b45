/*
 * Loads one type of limits for one vehicle from the section "limits", keyed "vehicleId:TYPE", and
 * fails when that key holds nothing.
 */
package com.obromex.dd.local.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.requests.VehicleLimitsRequest;
import com.obromex.dd.networking.responses.LimitsResponse;
import com.octo.android.robospice.request.SpiceRequest;

/** The vehicle's limits of one group as last fetched; fails when none are stored. */
public class GetLimitsRequest extends SpiceRequest<LimitsResponse> {

    private final String key;

    public GetLimitsRequest(long vehicleId, VehicleLimitsRequest.LimitType type) {
        super(LimitsResponse.class);
        // The key joins the vehicle id and the enum constant's name, so for vehicle 12 the key is
        // "12:" followed by the constant's name.
        key = vehicleId + ":" + type.name();
        setRetryPolicy(null);
    }

    @Override
    public LimitsResponse loadDataFromNetwork() throws Exception {
        LimitsResponse response = UBIApplication.getDataManager().load("limits", key, LimitsResponse.class);
        if (response == null) throw new Exception("No limits stored for " + key);
        return response;
    }
}
