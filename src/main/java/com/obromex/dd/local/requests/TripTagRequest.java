/*
 * Finds the tag of a stored trip by scanning every entry of the section "trips" for a matching
 * Trip.getId(), then asks the data manager for the tag with that trip's tag id.
 */
package com.obromex.dd.local.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Trip;
import com.obromex.dd.networking.model.TripTag;
import com.obromex.ubi.data.DataManager;
import com.octo.android.robospice.request.SpiceRequest;

/** The tag of the stored trip with this id (Trip.getId()); null when there is none. */
public class TripTagRequest extends SpiceRequest<TripTag> {

    private final long id;

    public TripTagRequest(long id) {
        super(TripTag.class);
        this.id = id;
        setRetryPolicy(null);
    }

    @Override
    public TripTag loadDataFromNetwork() throws Exception {
        DataManager data = UBIApplication.getDataManager();
        for (Trip trip : data.loadAll("trips", Trip.class)) {
            // The first match wins. Trips are stored under their trip id, not getId(), so a keyed
            // load cannot find them by this id and the scan is needed.
            if (trip.getId() == id) return data.findTag(trip.getTagId());
        }
        return null;
    }
}
