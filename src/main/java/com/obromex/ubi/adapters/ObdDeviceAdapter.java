package com.obromex.ubi.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;

import java.util.List;

/** Fixed-height rows of the OBD vehicles that still need their device installed. */
public class ObdDeviceAdapter extends RecyclerView.Adapter<ObdDeviceAdapter.ObdDeviceHolder> {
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
        return context.getResources().getDimensionPixelSize(R.dimen.obd_device_item_height);
    }

    @Override
    public ObdDeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ObdDeviceHolder(LayoutInflater.from(context).inflate(R.layout.item_obd_device, parent, false));
    }

    @Override
    public void onBindViewHolder(ObdDeviceHolder holder, int position) {
        Vehicle vehicle = vehicles.get(position);
        holder.name.setText(vehicle.getName());
        holder.device.setText(String.format(context.getString(R.string.device_with_column), vehicle.getDeviceSerial()));
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    static class ObdDeviceHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView device;

        ObdDeviceHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tvVehicleName);
            device = (TextView) itemView.findViewById(R.id.tvDevice);
        }
    }
}
