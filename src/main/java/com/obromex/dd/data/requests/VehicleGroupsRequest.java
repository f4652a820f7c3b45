/*
 * Builds a VehicleGroupsResponse from the groups the data manager holds, the same source
 * LoadGroupsRequest reads into a GroupsResponse.
 */
package com.obromex.dd.data.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.responses.VehicleGroupsResponse;
import com.octo.android.robospice.request.SpiceRequest;

/** All stored vehicle groups. */
public class VehicleGroupsRequest extends SpiceRequest<VehicleGroupsResponse> {

    public VehicleGroupsRequest() {
        super(VehicleGroupsResponse.class);
        // Retries are off because a local read would give the same answer.
        setRetryPolicy(null);
    }

    @Override
    public VehicleGroupsResponse loadDataFromNetwork() throws Exception {
        VehicleGroupsResponse response = new VehicleGroupsResponse();
        response.setVehicleGroups(UBIApplication.getDataManager().getGroups());
        return response;
    }
}
