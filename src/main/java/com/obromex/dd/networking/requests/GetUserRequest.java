/*
 * Fetches one user by id, parsed with the same UsersResponse type the list request uses.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.responses.UsersResponse;

public class GetUserRequest extends JsonRequest<UsersResponse> {

    public GetUserRequest(long userId) {
        super(UsersResponse.class, "GET", "/users/" + userId, null);
    }
}
