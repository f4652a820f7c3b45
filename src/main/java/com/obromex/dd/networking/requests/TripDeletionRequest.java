/*
 * Turns trip deletion on or off for an account with a PUT to "/settings". The answer is the
 * updated settings.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.responses.SettingsResponse;

import java.util.HashMap;
import java.util.Map;

public class TripDeletionRequest extends JsonRequest<SettingsResponse> {

    public TripDeletionRequest(boolean enabled, long accountId) {
        // The body comes from a static helper because nothing can run in the constructor before
        // the super call.
        super(SettingsResponse.class, "PUT", "/settings", body(enabled, accountId));
    }

    private static Map<String, Object> body(boolean enabled, long accountId) {
        // Gives JSON such as {"tripDeletionEnabled":true,"accountId":5}.
        Map<String, Object> body = new HashMap<>();
        body.put("tripDeletionEnabled", enabled);
        body.put("accountId", accountId);
        return body;
    }
}
