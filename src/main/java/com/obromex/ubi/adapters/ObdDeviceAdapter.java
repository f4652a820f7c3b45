/*
 * Binds a list of vehicles to DeviceHolder rows that show the vehicle name and its device serial;
 * getItemHeight exposes the fixed row height from resources.
 */
package com.obromex.ubi.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.holders.DeviceHolder;

import java.util.List;

/** Fixed-height rows of the OBD vehicles that still need their device installed. */
public class ObdDeviceAdapter extends RecyclerView.Adapter<DeviceHolder> {
    /**
     * The list is kept by reference, so changes the caller makes to it show only after the adapter
     * is notified.
     */
    private final List<Vehicle> vehicles;
    private final Context context;

    public ObdDeviceAdapter(List<Vehicle> vehicles, Context context) {
        this.vehicles = vehicles;
        this.context = context;
    }

    /**
     * Pixel height of one row.
     */
    public int getItemHeight() {
        // The value comes from the obd_device_item_height resource in pixels, so the host can work
        // out the list height from it.
        return context.getResources().getDimensionPixelSize(R.dimen.obd_device_item_height);
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceHolder(LayoutInflater.from(context).inflate(R.layout.item_obd_device, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        Vehicle vehicle = vehicles.get(position);
        // The serial is placed into the device_with_column format string, and its TextView is
        // looked up again on every bind.
        holder.setDeviceName(vehicle.getName());
        ((TextView) holder.itemView.findViewById(R.id.tvDevice)).setText(String.format(context.getString(R.string.device_with_column), vehicle.getDeviceSerial()));
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }
}
