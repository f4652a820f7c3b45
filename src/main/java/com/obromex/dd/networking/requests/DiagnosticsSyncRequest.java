/*
 * Fetches a vehicle's diagnostics and has the reply stored under the diagnostics key for that
 * vehicle, queued ahead of normal requests.
 */
package com.obromex.dd.networking.requests;

import android.content.Context;

import com.obromex.dd.networking.responses.DiagnosticsResponse;

public class DiagnosticsSyncRequest extends JsonRequest<DiagnosticsResponse> {

    public DiagnosticsSyncRequest(Context context, long vehicleId) {
        super(DiagnosticsResponse.class, "GET", "/vehicles/" + vehicleId + "/diagnostics", null);
        // Keyed by vehicle id, so each vehicle's diagnostics are stored apart.
        storeAs("diagnostics", vehicleId);
        // Runs before the DiagnosticsRequest that reads what it stores.
        setPriority(PRIORITY_HIGH);
    }
}
