/*
 * Wraps the data manager's groups in a new GroupsResponse on each run, with no network call.
 */
package com.obromex.dd.db.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.responses.GroupsResponse;
import com.octo.android.robospice.request.SpiceRequest;

/** All stored vehicle groups. */
public class LoadGroupsRequest extends SpiceRequest<GroupsResponse> {

    public LoadGroupsRequest() {
        super(GroupsResponse.class);
        // No retry policy, so a failing local read is reported once instead of being repeated.
        setRetryPolicy(null);
    }

    @Override
    public GroupsResponse loadDataFromNetwork() throws Exception {
        GroupsResponse response = new GroupsResponse();
        response.setGroups(UBIApplication.getDataManager().getGroups());
        return response;
    }
}
