/*
 * Reads the feedback options stored under the section "feedbackoptions", key "all".
 */
package com.obromex.dd.local.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.responses.FeedbackOptionsResponse;
import com.octo.android.robospice.request.SpiceRequest;

/** The stored driving-feedback options; none yet gives a response without options. */
public class FeedbackListRequest extends SpiceRequest<FeedbackOptionsResponse> {

    public FeedbackListRequest() {
        super(FeedbackOptionsResponse.class);
        // No retries, since the local read would give the same answer.
        setRetryPolicy(null);
    }

    @Override
    public FeedbackOptionsResponse loadDataFromNetwork() throws Exception {
        FeedbackOptionsResponse response = UBIApplication.getDataManager().load("feedbackoptions", "all", FeedbackOptionsResponse.class);
        // A missing entry gives an empty FeedbackOptionsResponse instead of a failure, so the
        // caller still receives a response object.
        return response != null ? response : new FeedbackOptionsResponse();
    }
}
