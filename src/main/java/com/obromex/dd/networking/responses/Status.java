package com.obromex.dd.networking.responses;

/** Outcome of a server call; an empty message means success. */
public class Status {
    private String message;

    public String getMessage() {
        return message;
    }
}
