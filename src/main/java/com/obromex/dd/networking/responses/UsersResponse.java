/*
 * Holds one user or a list of users, with the status read from "error".
 */
package com.obromex.dd.networking.responses;

import com.obromex.dd.networking.model.User;

import java.util.List;

public class UsersResponse {
    private Status error = new Status();
    private User user;
    private List<User> users;

    public Status getError() {
        return error;
    }

    public User getUser() {
        return user;
    }

    public List<User> getUsers() {
        return users;
    }
}
