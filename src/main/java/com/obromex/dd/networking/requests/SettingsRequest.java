/*
 * Reads the account-wide settings with a GET on "/settings".
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.responses.SettingsResponse;

public class SettingsRequest extends JsonRequest<SettingsResponse> {

    public SettingsRequest() {
        super(SettingsResponse.class, "GET", "/settings", null);
    }
}
