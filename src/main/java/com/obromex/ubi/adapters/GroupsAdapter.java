/*
 * Builds the home list by group. Row 0 is the header from VehicleAdapter, then each group row,
 * followed by that group's vehicle cards while the group is checked. setData sorts the vehicles
 * into groups using each group's vehicle ids, and buildRows flattens groupItems into rows, so list
 * position n ≥ 1 shows rows.get(n - 1). VehicleGroupAdapter creates and binds the group rows and
 * VehicleAdapter the header and vehicle rows; this adapter only picks the view type and delegates.
 * Toggling a group rebuilds the rows and redraws the whole list.
 */
package com.obromex.ubi.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.obromex.dd.networking.model.Vehicle;
import com.obromex.dd.networking.model.VehicleGroup;
import com.obromex.ubi.adapters.VehicleGroupAdapter.VehicleGroupItem;
import com.obromex.ubi.adapters.holders.VehicleCardHolder;
import com.obromex.ubi.adapters.holders.VehicleGroupHolder;

import java.util.ArrayList;
import java.util.List;

/** Home list by group: the header, then each group followed by its vehicles while checked. */
public class GroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SelectionListener<VehicleGroupItem> {
    /**
     * Must differ from VehicleAdapter.TYPE_HEADER and TYPE_VEHICLE, because getItemViewType mixes
     * all three types in one list.
     */
    private static final int TYPE_GROUP = 2;

    private final VehicleAdapter vehicleAdapter;
    private final RecyclerView recyclerView;
    private final VehicleAdapter.Callbacks callbacks;
    private final List<VehicleGroupItem> groupItems = new ArrayList<>();
    /**
     * Bound by each group's index in groupItems, so groupItems order decides which group a holder
     * shows.
     */
    private final VehicleGroupAdapter groupAdapter = new VehicleGroupAdapter(groupItems, this);
    // Rows after the header: VehicleGroupItem or Vehicle.
    private final List<Object> rows = new ArrayList<>();
    private String filterTitle;
    private boolean refreshing;

    public GroupsAdapter(Context context, VehicleAdapter vehicleAdapter, RecyclerView recyclerView, List<Vehicle> vehicles, List<VehicleGroup> groups, VehicleAdapter.Callbacks callbacks) {
        this(context, vehicleAdapter, recyclerView, vehicles, groups, callbacks, null);
    }

    /**
     * filterTitle and refreshing only affect the header row.
     */
    public GroupsAdapter(Context context, VehicleAdapter vehicleAdapter, RecyclerView recyclerView, List<Vehicle> vehicles, List<VehicleGroup> groups, VehicleAdapter.Callbacks callbacks, String filterTitle) {
        this.vehicleAdapter = vehicleAdapter;
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
        this.filterTitle = filterTitle;
        setData(vehicles, groups);
    }

    /**
     * A null vehicle list (nothing matched the search) leaves every group empty.
     */
    public void setData(List<Vehicle> vehicles, List<VehicleGroup> groups) {
        // A vehicle listed by several groups appears under each of them. A group starts checked
        // only if it has at least one member; for example, a group listing ids 4 and 9 with only
        // vehicle 9 present gets one member and starts expanded. setData does not notify, so
        // callers outside the constructor must refresh the list themselves.
        groupItems.clear();
        for (VehicleGroup group : groups) {
            List<Vehicle> members = new ArrayList<>();
            if (vehicles != null) {
                for (Vehicle vehicle : vehicles) {
                    if (group.getVehicleIds().contains(vehicle.getId())) {
                        members.add(vehicle);
                    }
                }
            }
            groupItems.add(new VehicleGroupItem(group, members, !members.isEmpty()));
        }
        buildRows();
    }

    /**
     * Only the header shows these values, so only row 0 is redrawn.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        notifyItemChanged(0);
    }

    public void setFilterTitle(String filterTitle) {
        this.filterTitle = filterTitle;
        notifyItemChanged(0);
    }

    private void buildRows() {
        rows.clear();
        for (VehicleGroupItem item : groupItems) {
            rows.add(item);
            if (item.isChecked()) {
                rows.addAll(item.getVehicles());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VehicleAdapter.TYPE_HEADER;
        }
        // Position 0 is the header, so rows are read with an offset of one.
        return rows.get(position - 1) instanceof VehicleGroupItem ? TYPE_GROUP : VehicleAdapter.TYPE_VEHICLE;
    }

    @Override
    public int getItemCount() {
        return 1 + rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VehicleAdapter.TYPE_HEADER) {
            return VehicleAdapter.createHeader(parent, callbacks);
        } else if (viewType == TYPE_GROUP) {
            return groupAdapter.onCreateViewHolder(parent, viewType);
        }
        return vehicleAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ((VehicleAdapter.HeaderHolder) holder).bind(filterTitle, refreshing);
            return;
        }
        Object row = rows.get(position - 1);
        if (row instanceof VehicleGroupItem) {
            // VehicleGroupAdapter is given the group's index in groupItems, not its list position.
            // indexOf finds that index through equals.
            groupAdapter.onBindViewHolder((VehicleGroupHolder) holder, groupItems.indexOf(row));
        } else {
            vehicleAdapter.bindVehicle((VehicleCardHolder) holder, (Vehicle) row, false);
        }
    }

    @Override
    public void onItemClicked(VehicleGroupItem item) {
        // A group with no vehicles cannot be toggled, so tapping it does nothing.
        if (!item.getVehicles().isEmpty()) {
            onItemChecked(item, !item.isChecked());
        }
    }

    /**
     * Shows or hides the group's vehicles; shown ones are scrolled into view.
     */
    @Override
    public void onItemChecked(VehicleGroupItem item, boolean checked) {
        item.setChecked(checked);
        buildRows();
        notifyDataSetChanged();
        if (checked) {
            // Scrolls to the group's last vehicle. The group's list position is rows.indexOf(item)
            // + 1 for the header, plus its vehicle count. For example, a group at rows index 2
            // with 3 vehicles sits at position 3, and its last vehicle at position 6.
            recyclerView.smoothScrollToPosition(rows.indexOf(item) + 1 + item.getVehicles().size());
        }
    }
}
