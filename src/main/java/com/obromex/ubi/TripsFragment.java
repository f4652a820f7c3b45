/*
 * Lists one vehicle's trips from the local data store, filtered by vehicle id and by the not-mine
 * flag and sorted newest first, with a totals row above them. onResume draws the stored trips at
 * once, then asks the server for tags and for fresh trips. Each request that succeeds redraws the
 * list from the store. showTrips rebuilds the shared trips list and notifies TripsAdapter, which
 * reads that list for both the totals row and the trip rows.
 */
package com.obromex.ubi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Trip;
import com.obromex.dd.networking.model.TripTag;
import com.obromex.dd.networking.model.TripTrending;
import com.obromex.dd.networking.requests.TagsRequest;
import com.obromex.dd.networking.requests.TripRefreshRequest;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.holders.TripStatusHolder;
import com.obromex.ubi.adapters.holders.TripTrendingHolder;
import com.obromex.ubi.utils.ErrorHandler;
import com.obromex.ubi.utils.UnitUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The vehicle's trips, either the driver's own or, with "showNotMineTrips", those marked not mine, newest
 * first: their totals first, then one row per trip. A tap on a trip opens it. Shown from the store, then
 * again once the trips and tags have come from the server.
 */
public class TripsFragment extends Fragment {

    /**
     * Holds the filtered and sorted trips. Adapter row n (n ≥ 1) shows trips.get(n - 1).
     */
    private final ArrayList<Trip> trips = new ArrayList<>();
    private final TripsAdapter adapter = new TripsAdapter();
    private long vehicleId;
    private boolean showNotMineTrips;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are optional. Without them, the vehicle id and the flag fall back to the
        // defaults below.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // Not-my-trips passes no vehicle, so the signed-in driver's vehicle is used.
        vehicleId = args.getLong("_id", UBIApplication.getPreferences().getLong("vehicle_id", 0));
        // The default false shows the driver's own trips.
        showNotMineTrips = args.getBoolean("showNotMineTrips", false);
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each return, since the trip screen can change the not-mine flag.
        showTrips();
        // One listener serves both requests, so the list is redrawn after each success, up to
        // twice per resume. The raw type lets it accept both response types.
        RequestListener reload = new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException e) {
                ErrorHandler.handle(e, getActivity(), "");
            }

            @Override
            public void onRequestSuccess(Object response) {
                showTrips();
            }
        };
        ((MainActivity) getActivity()).spiceManager.execute(new TagsRequest(), reload);
        ((MainActivity) getActivity()).spiceManager.execute(new TripRefreshRequest(), reload);
    }

    private void showTrips() {
        trips.clear();
        for (Trip trip : UBIApplication.getDataManager().loadAll("trips", Trip.class)) {
            // Keeps a trip only if it belongs to this vehicle and its not-mine flag equals
            // showNotMineTrips.
            if (trip.getVehicleId() == vehicleId && trip.isNotMine() == showNotMineTrips) {
                trips.add(trip);
            }
        }
        // Compares b to a, so later start times come first. For example, trips starting at 9:00
        // and 11:00 are ordered 11:00, then 9:00.
        Collections.sort(trips, (a, b) -> b.getStartTime().compareTo(a.getStartTime()));
        adapter.notifyDataSetChanged();
    }

    /** Row 0 is the trips' totals (TripTrendingHolder), the rest one TripStatusHolder per trip. */
    private class TripsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the totals row and type 1 is a trip row.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // An empty list shows no rows at all, not even the totals row. Otherwise there is one
            // extra row: 3 trips give 4 rows.
            return trips.isEmpty() ? 0 : trips.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            return viewType == 0 ? new TripTrendingHolder(getActivity(), inflater.inflate(R.layout.item_trip_trending, parent, false))
                    : new TripStatusHolder(inflater.inflate(R.layout.item_trip_status, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DateFormat format = DateFormat.getDateTimeInstance();
            if (position == 0) {
                // The list is sorted newest first, so the last trip gives the earliest start and
                // trips.get(0) the latest, and the range reads oldest to newest. The list is never
                // empty here, because getItemCount returns 0 rows in that case.
                TripTrending totals = new TripTrending(trips, format.format(trips.get(trips.size() - 1).getStartTime()),
                        format.format(trips.get(0).getStartTime()));
                ((TripTrendingHolder) holder).bind(0, totals, null, null, false, null);
                return;
            }
            Trip trip = trips.get(position - 1);
            TripStatusHolder row = (TripStatusHolder) holder;
            // A trip whose tag is not found in the local store shows "Untagged".
            TripTag tag = UBIApplication.getDataManager().findTag(trip.getTagId());
            row.getStatusText().setText(tag != null ? tag.getName() : "Untagged");
            row.getStartTimeText().setText(format.format(trip.getStartTime()));
            row.getEndTimeText().setText(format.format(trip.getStopTime()));
            // The distance is formatted and labelled with the unit chosen by UnitUtils.isMetric.
            // The number itself is not converted here.
            row.getMileageText().setText(UnitUtils.getDecimalFormat().format(trip.getDistance()) + " "
                    + getString(UnitUtils.isMetric() ? R.string.km : R.string.miles));
            // Opens the trip detail with this fragment's vehicle id and the trip's id. The
            // listener is set on every bind because holders are reused for other trips.
            row.itemView.setOnClickListener(view -> startActivity(new Intent(getContext(), TripDetailActivity.class)
                    .putExtra("_id", vehicleId)
                    .putExtra("tripId", trip.getTripId())));
        }
    }
}
