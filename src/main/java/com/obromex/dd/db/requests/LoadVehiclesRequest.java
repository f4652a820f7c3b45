/*
 * Wraps the data manager's stored vehicles in a new VehiclesResponse on each run;
 * VehicleListRequest inherits this unchanged.
 */
package com.obromex.dd.db.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.responses.VehiclesResponse;
import com.octo.android.robospice.request.SpiceRequest;

/** All stored vehicles. */
public class LoadVehiclesRequest extends SpiceRequest<VehiclesResponse> {

    public LoadVehiclesRequest() {
        super(VehiclesResponse.class);
        // The retry policy is cleared because a local read gives the same answer again.
        setRetryPolicy(null);
    }

    @Override
    public VehiclesResponse loadDataFromNetwork() throws Exception {
        VehiclesResponse response = new VehiclesResponse();
        response.setVehicles(UBIApplication.getDataManager().getVehicles());
        return response;
    }
}
