package com.obromex.dd.networking.model;

/** One driving-feedback message a trip can refer to by id. */
public class FeedbackOption {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
