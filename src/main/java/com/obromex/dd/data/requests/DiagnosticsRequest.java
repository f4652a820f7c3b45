/*
 * Reads the diagnostics stored under the "diagnostics" section, keyed by the vehicle id as text
 * (vehicle 7 is key "7"), and throws when that entry is missing.
 */
package com.obromex.dd.data.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.responses.DiagnosticsResponse;
import com.octo.android.robospice.request.SpiceRequest;

/** The diagnostics last synced for the vehicle; fails when none is stored. */
public class DiagnosticsRequest extends SpiceRequest<DiagnosticsResponse> {

    private final long vehicleId;

    public DiagnosticsRequest(long vehicleId) {
        super(DiagnosticsResponse.class);
        this.vehicleId = vehicleId;
        // No retry policy, since a local miss would repeat on every retry.
        setRetryPolicy(null);
    }

    @Override
    public DiagnosticsResponse loadDataFromNetwork() throws Exception {
        DiagnosticsResponse response = UBIApplication.getDataManager().load("diagnostics", String.valueOf(vehicleId), DiagnosticsResponse.class);
        if (response == null) throw new Exception("Nothing stored under diagnostics " + vehicleId);
        return response;
    }
}
