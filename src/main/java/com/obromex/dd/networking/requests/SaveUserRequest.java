package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.responses.UsersResponse;
import com.obromex.ubi.ContactSelectFragment;

/** Creates a user (id 0) or updates one, from the form's name and phone. */
public class SaveUserRequest extends JsonRequest<UsersResponse> {

    public SaveUserRequest(long userId, ContactSelectFragment.ContactSelection user) {
        super(UsersResponse.class, userId == 0 ? "POST" : "PUT", userId == 0 ? "/users" : "/users/" + userId, user);
    }
}
