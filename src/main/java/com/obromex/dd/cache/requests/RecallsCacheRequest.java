/*
 * Reads the recalls stored locally under the "recalls" section, keyed by the vehicle id as text,
 * and turns a missing entry into a request failure.
 */
package com.obromex.dd.cache.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.responses.RecallsResponse;
import com.octo.android.robospice.request.SpiceRequest;

/** The recalls last fetched for the vehicle; fails when none is stored. */
public class RecallsCacheRequest extends SpiceRequest<RecallsResponse> {

    private final long vehicleId;

    public RecallsCacheRequest(long vehicleId) {
        super(RecallsResponse.class);
        this.vehicleId = vehicleId;
        // The retry policy is cleared because a local read gives the same answer again, so a miss
        // fails at once.
        setRetryPolicy(null);
    }

    @Override
    public RecallsResponse loadDataFromNetwork() throws Exception {
        RecallsResponse response = UBIApplication.getDataManager().load("recalls", String.valueOf(vehicleId), RecallsResponse.class);
        if (response == null) throw new Exception("Nothing stored under recalls " + vehicleId);
        return response;
    }
}
