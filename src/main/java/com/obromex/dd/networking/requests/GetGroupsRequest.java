/*
 * Fetches the vehicle groups and replaces the stored ones. storeGroups empties the groups store
 * and saves each group under its list position as a string key, so stored order follows the
 * server's list; it is static and package-visible so other code in the package can reuse it.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.VehicleGroup;
import com.obromex.dd.networking.responses.GroupsResponse;
import com.obromex.ubi.data.DataManager;

import java.util.List;

/** The vehicle groups; they replace the stored ones. */
public class GetGroupsRequest extends JsonRequest<GroupsResponse> {

    public GetGroupsRequest() {
        super(GroupsResponse.class, "GET", "/groups", null);
    }

    @Override
    public GroupsResponse loadDataFromNetwork() throws Exception {
        GroupsResponse response = super.loadDataFromNetwork();
        storeGroups(response.getGroups());
        return response;
    }

    static void storeGroups(List<VehicleGroup> groups) {
        DataManager data = UBIApplication.getDataManager();
        // Clearing first matters because keys are positions: with three stored groups and two new
        // ones, key "2" would otherwise keep the old third group.
        data.clear("groups");
        for (int i = 0; i < groups.size(); i++) {
            data.save("groups", String.valueOf(i), groups.get(i));
        }
    }
}
