package com.obromex.ubi.utils;

import android.content.Context;

import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/** Filters the vehicle list by an option and a search text, and hands each result to the listener. */
public class VehicleFilter {

    public enum FilterOption {
        ALL_VEHICLES(R.string.utils_filter_all_vehicles),
        CURRENTLY_DRIVING(R.string.utils_filter_currently_driving);

        private final int titleRes;

        FilterOption(int titleRes) {
            this.titleRes = titleRes;
        }

        public String getTitle(Context context) {
            return context.getString(titleRes);
        }

        boolean accepts(Vehicle vehicle) {
            return this != CURRENTLY_DRIVING || vehicle.isInTrip();
        }
    }

    /** Gets an empty list when no vehicle fits the option, null when the search matches none of them. */
    public interface Listener {
        void onVehiclesFiltered(List<Vehicle> vehicles);
    }

    private final Listener listener;
    private List<Vehicle> vehicles = new ArrayList<>();
    private FilterOption filterOption = FilterOption.values()[0];
    private String query = "";

    public VehicleFilter(Listener listener) {
        this.listener = listener;
    }

    public FilterOption getFilterOption() {
        return filterOption;
    }

    public void setFilterOption(FilterOption filterOption) {
        this.filterOption = filterOption;
        filter();
    }

    public void setVehicles(List<Vehicle> vehicles) {
        this.vehicles = new ArrayList<>(vehicles);
        filter();
    }

    public void setQuery(String query) {
        this.query = query.trim().toLowerCase(Locale.getDefault());
        filter();
    }

    /** The search looks in the vehicle name and the driver's name. */
    private void filter() {
        List<Vehicle> fitting = new ArrayList<>();
        for (Vehicle vehicle : vehicles) {
            if (filterOption.accepts(vehicle)) fitting.add(vehicle);
        }
        List<Vehicle> found = new ArrayList<>();
        for (Vehicle vehicle : fitting) {
            String text = vehicle.getName() + " " + Objects.toString(vehicle.getDriverFirstName(), "") + " "
                    + Objects.toString(vehicle.getDriverLastName(), "");
            if (text.toLowerCase(Locale.getDefault()).contains(query)) found.add(vehicle);
        }
        listener.onVehiclesFiltered(fitting.isEmpty() || !found.isEmpty() ? found : null);
    }
}
