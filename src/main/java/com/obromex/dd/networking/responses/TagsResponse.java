/*
 * Holds the trip tags as a list, empty by default.
 */
package com.obromex.dd.networking.responses;

import com.obromex.dd.networking.model.TripTag;

import java.util.ArrayList;
import java.util.List;

public class TagsResponse {
    private List<TripTag> tags = new ArrayList<>();

    public List<TripTag> getTags() {
        return tags;
    }
}
