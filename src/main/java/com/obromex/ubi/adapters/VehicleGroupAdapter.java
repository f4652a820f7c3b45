/*
 * Shows a list of VehicleGroupItem entries in VehicleGroupHolder rows. The holder gets the
 * SelectionListener when it is created and gets the item on each bind. VehicleGroupItem pairs a
 * group with its vehicles and a checked flag that can be changed.
 */
package com.obromex.ubi.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obromex.dd.networking.model.Vehicle;
import com.obromex.dd.networking.model.VehicleGroup;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.holders.VehicleGroupHolder;

import java.util.List;

/** Checkable vehicle-group rows; taps and checks go to the listener. */
public class VehicleGroupAdapter extends RecyclerView.Adapter<VehicleGroupHolder> {
    private final List<VehicleGroupItem> items;
    private final SelectionListener<VehicleGroupItem> listener;

    public VehicleGroupAdapter(List<VehicleGroupItem> items, SelectionListener<VehicleGroupItem> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public VehicleGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is given to each holder once, when the holder is created, rather than on
        // every bind.
        return new VehicleGroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_group, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(VehicleGroupHolder holder, int position) {
        // Besides the item, the holder is told whether this is the first row (position 0) and is
        // always given true.
        holder.bind(items.get(position), position == 0, true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A group with its vehicles and whether it is checked.
     */
    public static class VehicleGroupItem {
        private final VehicleGroup group;
        private final List<Vehicle> vehicles;
        /**
         * The only field that can change. setChecked updates it but does not refresh the list, so
         * the owner must notify the adapter.
         */
        private boolean checked;

        public VehicleGroupItem(VehicleGroup group, List<Vehicle> vehicles, boolean checked) {
            this.group = group;
            this.vehicles = vehicles;
            this.checked = checked;
        }

        public VehicleGroup getGroup() {
            return group;
        }

        public List<Vehicle> getVehicles() {
            return vehicles;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
