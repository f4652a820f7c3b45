/*
 * Loads the trip tags and rewrites the local "tags" kind, with one entry per tag keyed by its id.
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.TripTag;
import com.obromex.dd.networking.responses.TagsResponse;
import com.obromex.ubi.data.DataManager;

/** The trip tags; they replace the stored ones. */
public class TagsRequest extends JsonRequest<TagsResponse> {

    public TagsRequest() {
        super(TagsResponse.class, "GET", "/tags", null);
    }

    @Override
    public TagsResponse loadDataFromNetwork() throws Exception {
        TagsResponse response = super.loadDataFromNetwork();
        DataManager data = UBIApplication.getDataManager();
        // Clearing first drops tags the server no longer returns.
        data.clear("tags");
        for (TripTag tag : response.getTags()) {
            data.save("tags", String.valueOf(tag.getId()), tag);
        }
        return response;
    }
}
