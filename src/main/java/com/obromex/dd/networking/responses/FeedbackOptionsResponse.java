/*
 * Holds feedback options. There is no default, so the list is null when absent.
 */
package com.obromex.dd.networking.responses;

import com.obromex.dd.networking.model.FeedbackOption;

import java.util.ArrayList;

public class FeedbackOptionsResponse {
    private ArrayList<FeedbackOption> options;

    public ArrayList<FeedbackOption> getOptions() {
        return options;
    }
}
