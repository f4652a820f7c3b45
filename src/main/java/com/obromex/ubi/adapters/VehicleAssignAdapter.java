/*
 * Binds each vehicle to a VehicleAssignHolder, passing a 1-based row number and a shared click
 * listener; the holder draws the row.
 */
package com.obromex.ubi.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.holders.VehicleAssignHolder;

import java.util.List;

/** Vehicles to assign a driver to, one VehicleAssignHolder row each; unnamed drivers are numbered from 1. */
public class VehicleAssignAdapter extends RecyclerView.Adapter<VehicleAssignHolder> {
    private final List<Vehicle> vehicles;
    private final VehicleAssignHolder.VehicleClickListener listener;

    public VehicleAssignAdapter(List<Vehicle> vehicles, VehicleAssignHolder.VehicleClickListener listener) {
        this.vehicles = vehicles;
        this.listener = listener;
    }

    @Override
    public VehicleAssignHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder receives the parent's Context along with the inflated view.
        return new VehicleAssignHolder(parent.getContext(), LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_assign, parent, false));
    }

    @Override
    public void onBindViewHolder(VehicleAssignHolder holder, int position) {
        // The number is position + 1, so the first row is numbered 1.
        holder.bind(vehicles.get(position), position + 1, listener);
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }
}
