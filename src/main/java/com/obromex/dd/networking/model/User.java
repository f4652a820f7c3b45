/*
 * Holds an account user's id, role, names, phone and email summary setting as read from the
 * server; it has only getters, so every field comes from deserialization, and summaryFrequency
 * stays the raw server string.
 */
package com.obromex.dd.networking.model;

/** An account user; summaryFrequency is a SummaryFrequency value. */
public class User {
    private long id;
    private String role;
    private String firstName;
    private String lastName;
    private String summaryFrequency;
    private String phone;

    public long getId() {
        return id;
    }

    public String getRole() {
        return role;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSummaryFrequency() {
        return summaryFrequency;
    }

    public String getPhone() {
        return phone;
    }
}
