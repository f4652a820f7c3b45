package com.obromex.ubi;

/** A device state event (e.g. "plugged") of the signed-in user, sent to the server. */
public class DeviceEvent {

    private final String type;
    private final long time = System.currentTimeMillis();
    private long userId;

    public DeviceEvent(String type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
