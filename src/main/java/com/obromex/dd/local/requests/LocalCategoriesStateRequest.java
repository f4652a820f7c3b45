/*
 * Reads the per-tag trip states stored under the section "categoriesstates", keyed by the caller's
 * filter string exactly as given.
 */
package com.obromex.dd.local.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.responses.CategoriesStateResponse;
import com.octo.android.robospice.request.SpiceRequest;

/** The per-tag trip states last fetched for the filter; none yet gives an empty list. */
public class LocalCategoriesStateRequest extends SpiceRequest<CategoriesStateResponse> {

    private final String filterKey;

    public LocalCategoriesStateRequest(String filterKey) {
        super(CategoriesStateResponse.class);
        this.filterKey = filterKey;
        setRetryPolicy(null);
    }

    @Override
    public CategoriesStateResponse loadDataFromNetwork() throws Exception {
        CategoriesStateResponse response = UBIApplication.getDataManager().load("categoriesstates", filterKey, CategoriesStateResponse.class);
        // A missing entry gives an empty CategoriesStateResponse rather than a failure, so the
        // caller gets a response even before anything is stored for this filter.
        return response != null ? response : new CategoriesStateResponse();
    }
}
