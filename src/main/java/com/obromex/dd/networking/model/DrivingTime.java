package com.obromex.dd.networking.model;

/** The hours of the day a vehicle may be driven, as "hh:mm a" times. */
public class DrivingTime extends Limit {
    private String startTime;
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
