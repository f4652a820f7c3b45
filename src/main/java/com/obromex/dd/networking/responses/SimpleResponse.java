package com.obromex.dd.networking.responses;

/** A bare answer whose status is "success" when the change was made. */
public class SimpleResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
