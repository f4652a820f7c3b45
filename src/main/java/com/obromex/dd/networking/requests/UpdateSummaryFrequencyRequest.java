/*
 * Sets how often a user gets summaries, sending {"summaryFrequency": frequency}.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.responses.UsersResponse;

import java.util.Collections;

public class UpdateSummaryFrequencyRequest extends JsonRequest<UsersResponse> {

    public UpdateSummaryFrequencyRequest(long userId, String frequency) {
        super(UsersResponse.class, "PUT", "/users/" + userId + "/summary-frequency", Collections.singletonMap("summaryFrequency", frequency));
    }
}
