/*
 * Fetches "/trips" and saves every trip in the answer under kind "trips" with its trip id. The
 * answer is then read a second time as a SimpleResponse, which is the result.
 */
package com.obromex.dd.networking.requests;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Trip;
import com.obromex.dd.networking.responses.SimpleResponse;
import com.obromex.ubi.data.DataManager;

/** Fetches the account's trips into the local store. */
public class TripRefreshRequest extends JsonRequest<SimpleResponse> {

    public TripRefreshRequest() {
        super(SimpleResponse.class, "GET", "/trips", null);
    }

    @Override
    public SimpleResponse loadDataFromNetwork() throws Exception {
        // Calls fetch directly instead of super.loadDataFromNetwork, so the text can be parsed two
        // ways.
        String text = fetch();
        DataManager data = UBIApplication.getDataManager();
        // The answer needs a top-level "trips" array. Each element becomes a Trip on its own.
        for (JsonElement element : GSON.fromJson(text, JsonObject.class).getAsJsonArray("trips")) {
            Trip trip = GSON.fromJson(element, Trip.class);
            data.save("trips", String.valueOf(trip.getTripId()), trip);
        }
        return GSON.fromJson(text, SimpleResponse.class);
    }
}
