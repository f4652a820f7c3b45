package com.obromex.dd.networking.model;

/** A vehicle health alert; type "dtc" carries a trouble code. The timestamp is in epoch ms. */
public class HealthAlertItem {
    private String type = "";
    private String code;
    private String description;
    private boolean active;
    private long timestamp;
    public transient boolean expanded;

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return active;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
