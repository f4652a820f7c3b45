/*
 * Fetches a page of users by offset and limit, adding search and role only when non-null; both are
 * URI-encoded, so a search of "a b" is sent as a%20b.
 */
package com.obromex.dd.networking.requests;

import android.net.Uri;

import com.obromex.dd.networking.responses.UsersResponse;

public class GetUsersRequest extends JsonRequest<UsersResponse> {

    public GetUsersRequest(int offset, int limit, String search, String role) {
        super(UsersResponse.class, "GET", "/users?offset=" + offset + "&limit=" + limit
                + (search != null ? "&search=" + Uri.encode(search) : "")
                + (role != null ? "&role=" + Uri.encode(role) : ""), null);
    }
}
