/*
 * Builds the home list as one header row at position 0, followed by one card per vehicle. The
 * header shows the filter title and a refresh indicator, and forwards filter, search and view-mode
 * actions to Callbacks. Every other position p binds vehicles[p-1]. The vehicle's group, found in
 * the groups list, supplies the colour and name on the card. setRefreshing and setFilterTitle
 * redraw only the header. setData swaps the lists without a refresh, so the caller must notify
 * afterwards.
 */
package com.obromex.ubi.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obromex.dd.networking.model.Vehicle;
import com.obromex.dd.networking.model.VehicleGroup;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.DriverActivity;
import com.obromex.ubi.adapters.holders.VehicleCardHolder;
import com.obromex.ubi.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

/** Home list by vehicle: a header (filter, search, view mode), then one card per vehicle. */
public class VehicleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are visible to the package, as are createHeader and bindVehicle, so other code in the
     * package can build the same header and cards.
     */
    static final int TYPE_HEADER = 0;
    static final int TYPE_VEHICLE = 1;

    private final Context context;
    private final Callbacks callbacks;
    private List<Vehicle> vehicles;
    private List<VehicleGroup> groups;
    private String filterTitle;
    /**
     * Read only when the header is bound; it shows or hides the progress view.
     */
    private boolean refreshing;

    public VehicleAdapter(Context context, Callbacks callbacks) {
        // Starts with empty lists and no filter title, so only the header row is shown.
        this(context, new ArrayList<>(), new ArrayList<>(), callbacks);
    }

    public VehicleAdapter(Context context, List<Vehicle> vehicles, List<VehicleGroup> groups, Callbacks callbacks) {
        this(context, vehicles, groups, callbacks, null);
    }

    public VehicleAdapter(Context context, List<Vehicle> vehicles, List<VehicleGroup> groups, Callbacks callbacks, String filterTitle) {
        this.context = context;
        this.vehicles = vehicles;
        this.groups = groups;
        this.callbacks = callbacks;
        this.filterTitle = filterTitle;
    }

    public void setData(List<Vehicle> vehicles, List<VehicleGroup> groups) {
        this.vehicles = vehicles;
        this.groups = groups;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // The header is always position 0, so only that row is redrawn.
        notifyItemChanged(0);
    }

    public void setFilterTitle(String filterTitle) {
        this.filterTitle = filterTitle;
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_VEHICLE;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header. A null vehicle list counts as empty, so the header always
        // appears.
        return 1 + (vehicles == null ? 0 : vehicles.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return createHeader(parent, callbacks);
        }
        return new VehicleCardHolder(LayoutInflater.from(context).inflate(R.layout.item_vehicle_card, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind(filterTitle, refreshing);
        } else {
            // Position 0 is the header, so vehicle rows are shifted by one. For example, position
            // 3 shows vehicles[2].
            bindVehicle((VehicleCardHolder) holder, vehicles.get(position - 1), true);
        }
    }

    /**
     * Static, so it needs only a parent and the callbacks, not an adapter instance.
     */
    static HeaderHolder createHeader(ViewGroup parent, Callbacks callbacks) {
        return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_list_header, parent, false), callbacks);
    }

    /**
     * With showGroup the card names the vehicle's group next to its colour; a tap opens the vehicle.
     */
    void bindVehicle(VehicleCardHolder holder, Vehicle vehicle, boolean showGroup) {
        holder.vehicleName.setText(vehicle.getName());
        holder.vehicleDescription.setText(vehicle.getAddress());
        DimensionUtils.loadImage(holder.vehicleImage, vehicle.getPhotoUrl());

        // The same visibility is used for both alert views: shown when the count is above zero,
        // hidden otherwise.
        int alertVisibility = vehicle.getAlertsCount() > 0 ? View.VISIBLE : View.GONE;
        holder.alertMark.setVisibility(alertVisibility);
        holder.driverAlert.setVisibility(alertVisibility);

        // When showGroup is false the lookup is skipped and the group views are hidden.
        VehicleGroup group = showGroup ? findGroup(vehicle) : null;
        if (group != null) {
            // The group's colour integer becomes a solid-colour drawable used as the icon.
            holder.locGroupSwitchIcon.setImageDrawable(new ColorDrawable(group.getColor()));
            holder.locGroupSwitchText.setText(group.getName());
            holder.locGroupSwitchIcon.setVisibility(View.VISIBLE);
            holder.locGroupSwitchText.setVisibility(View.VISIBLE);
        } else {
            holder.locGroupSwitchIcon.setVisibility(View.GONE);
            holder.locGroupSwitchText.setVisibility(View.GONE);
        }

        holder.cardMainView.setOnClickListener(v -> {
            Intent intent = new Intent(context, DriverActivity.class);
            // The vehicle id is passed to DriverActivity under the extra key "_id".
            intent.putExtra("_id", vehicle.getId());
            context.startActivity(intent);
        });
    }

    /**
     * Returns the first group in list order whose ids include the vehicle, or null when no group
     * does.
     */
    private VehicleGroup findGroup(Vehicle vehicle) {
        for (VehicleGroup group : groups) {
            if (group.getVehicleIds().contains(vehicle.getId())) {
                return group;
            }
        }
        return null;
    }

    /**
     * Header row: the filter title opens the filter options, the search field filters by text and
     * the view-mode button offers groups or vehicles.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        private final TextView filterText;
        private final View progress;

        HeaderHolder(View view, Callbacks callbacks) {
            super(view);
            filterText = view.findViewById(R.id.tvFilter);
            progress = view.findViewById(R.id.pbRefreshing);
            // Listeners are attached once, when the holder is created; bind only changes the title
            // and the progress view.
            filterText.setOnClickListener(v -> callbacks.toggleFilterOptions());
            view.findViewById(R.id.btnViewMode).setOnClickListener(v -> callbacks.toggleViewModeOptions());
            ((EditText) view.findViewById(R.id.etSearch)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Fires after every edit, including one that clears the field, in which case
                    // the query is an empty string.
                    callbacks.onSearchTextChanged(s.toString());
                }
            });
        }

        void bind(String filterTitle, boolean refreshing) {
            filterText.setText(filterTitle);
            progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Implemented by the home screen.
     */
    public interface Callbacks {
        void toggleFilterOptions();

        void onSearchTextChanged(String query);

        void toggleViewModeOptions();
    }
}
