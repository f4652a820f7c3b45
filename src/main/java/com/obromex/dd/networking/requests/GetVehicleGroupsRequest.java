/*
 * Fetches the vehicle groups and their members from "/vehicle-groups", then hands the parsed list
 * to GetGroupsRequest.storeGroups before returning the answer to the caller.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.responses.VehicleGroupsResponse;

/** The vehicle groups with their members; they replace the stored ones. */
public class GetVehicleGroupsRequest extends JsonRequest<VehicleGroupsResponse> {

    public GetVehicleGroupsRequest() {
        super(VehicleGroupsResponse.class, "GET", "/vehicle-groups", null);
    }

    @Override
    public VehicleGroupsResponse loadDataFromNetwork() throws Exception {
        VehicleGroupsResponse response = super.loadDataFromNetwork();
        // Storing happens only after the base call has parsed the answer, so a failed call leaves
        // the stored groups as they were.
        GetGroupsRequest.storeGroups(response.getVehicleGroups());
        return response;
    }
}
