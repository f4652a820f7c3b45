/*
 * Holds a driver's tracking mode with the labels, days and times that go with it. The mode can
 * only be read, while the enabled flag, labels, days and times have setters so callers can fill in
 * a schedule before using it.
 */
package com.obromex.dd.networking.model;

import java.util.Date;
import java.util.List;

/** A driver's tracking: mode "always_on", "schedule" (days, start and stop) or "restart" (resume time), set by the server. */
public class TrackingSchedule {
    private long driverId;
    /**
     * Defaults to always_on, so a schedule whose JSON has no mode reads as always on.
     */
    private String mode = "always_on";
    private boolean enabled;
    private String startLabel;
    private String stopLabel;
    private String resumeLabel;
    /**
     * No default list: getDays returns null until it is set or deserialized.
     */
    private List<String> days;
    /**
     * All three times stay null until set or deserialized; which ones matter depends on the mode.
     */
    private Date startTime;
    private Date stopTime;
    private Date resumeTime;

    public String getMode() {
        return mode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStartLabel(String startLabel) {
        this.startLabel = startLabel;
    }

    public void setStopLabel(String stopLabel) {
        this.stopLabel = stopLabel;
    }

    public void setResumeLabel(String resumeLabel) {
        this.resumeLabel = resumeLabel;
    }

    public List<String> getDays() {
        return days;
    }

    public void setDays(List<String> days) {
        this.days = days;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getStopTime() {
        return stopTime;
    }

    public void setStopTime(Date stopTime) {
        this.stopTime = stopTime;
    }

    public Date getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(Date resumeTime) {
        this.resumeTime = resumeTime;
    }
}
