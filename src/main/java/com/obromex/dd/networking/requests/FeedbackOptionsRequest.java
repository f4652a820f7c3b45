/*
 * Fetches the feedback options and stores the reply under the feedbackoptions key with the fixed
 * id all.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.responses.FeedbackOptionsResponse;

public class FeedbackOptionsRequest extends JsonRequest<FeedbackOptionsResponse> {

    public FeedbackOptionsRequest() {
        super(FeedbackOptionsResponse.class, "GET", "/feedback-options", null);
        storeAs("feedbackoptions", "all");
    }
}
