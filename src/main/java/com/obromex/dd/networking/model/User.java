package com.obromex.dd.networking.model;

/** An account user; summaryFrequency is a SummaryFrequency value. */
public class User {
    private String firstName;
    private String lastName;
    private String summaryFrequency;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSummaryFrequency() {
        return summaryFrequency;
    }
}
