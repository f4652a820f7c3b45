/*
 * Holds a tracking schedule, with the status read from the "error" field.
 */
package com.obromex.dd.networking.responses;

import com.obromex.dd.networking.model.TrackingSchedule;

public class TrackingResponse {
    private Status error = new Status();
    private TrackingSchedule schedule;

    public Status getError() {
        return error;
    }

    public TrackingSchedule getSchedule() {
        return schedule;
    }
}
