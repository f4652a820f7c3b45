/*
 * Reads a vehicle's speed monitor state and saves it under kind "speedmonitorstates" with the
 * vehicle id.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.responses.SpeedMonitorResponse;

/** A vehicle's speed monitor state; it is kept locally by vehicle id. */
public class SpeedMonitorRequest extends JsonRequest<SpeedMonitorResponse> {

    private final long vehicleId;

    public SpeedMonitorRequest(long vehicleId) {
        super(SpeedMonitorResponse.class, "GET", "/vehicles/" + vehicleId + "/speed-monitor", null);
        this.vehicleId = vehicleId;
    }

    @Override
    public SpeedMonitorResponse loadDataFromNetwork() throws Exception {
        SpeedMonitorResponse response = super.loadDataFromNetwork();
        // An answer without a state saves nothing, so the state stored earlier stays.
        if (response.getState() != null) {
            UBIApplication.getDataManager().save("speedmonitorstates", String.valueOf(vehicleId), response.getState());
        }
        return response;
    }
}
