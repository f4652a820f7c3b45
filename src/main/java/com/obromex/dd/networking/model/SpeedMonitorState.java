package com.obromex.dd.networking.model;

/** Whether speed monitoring is on for a vehicle. */
public class SpeedMonitorState {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
