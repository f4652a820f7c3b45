/*
 * Holds a vehicle's speed monitor state, null when absent.
 */
package com.obromex.dd.networking.responses;

import com.obromex.dd.networking.model.SpeedMonitorState;

public class SpeedMonitorResponse {
    private SpeedMonitorState state;

    public SpeedMonitorState getState() {
        return state;
    }
}
