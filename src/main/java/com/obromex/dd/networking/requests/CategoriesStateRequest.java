package com.obromex.dd.networking.requests;

import android.net.Uri;

import com.obromex.dd.networking.responses.CategoriesStateResponse;

/** Per-tag trip counts and distances for a date range, kept locally under the filter key. */
public class CategoriesStateRequest extends JsonRequest<CategoriesStateResponse> {

    public CategoriesStateRequest(String from, String to, String filterKey) {
        super(CategoriesStateResponse.class, "GET", "/trips/categories?from=" + Uri.encode(from) + "&to=" + Uri.encode(to), null);
        storeAs("categoriesstates", filterKey);
    }
}
