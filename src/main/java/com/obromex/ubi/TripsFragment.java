package com.obromex.ubi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Trip;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * The stored trips, either the driver's own or, with "showNotMineTrips", those marked not mine. A
 * tap opens the trip.
 */
public class TripsFragment extends Fragment {

    private final ArrayList<Trip> trips = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private long vehicleId;
    private boolean showNotMineTrips;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // Not-my-trips passes no vehicle, so the signed-in driver's vehicle is used.
        vehicleId = args.getLong("_id", UBIApplication.getPreferences().getLong("vehicle_id", 0));
        showNotMineTrips = args.getBoolean("showNotMineTrips", false);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(getContext(), TripDetailActivity.class)
                .putExtra("_id", vehicleId)
                .putExtra("tripId", trips.get(position).getTripId())));
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each return, since the trip screen can change the not-mine flag.
        trips.clear();
        adapter.clear();
        for (Trip trip : UBIApplication.getDataManager().loadAll("trips", Trip.class)) {
            if (trip.isNotMine() == showNotMineTrips) {
                trips.add(trip);
                adapter.add(DateFormat.getDateTimeInstance().format(trip.getStartTime()));
            }
        }
    }
}
