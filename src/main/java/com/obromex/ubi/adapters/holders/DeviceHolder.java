/*
 * Caches the device-name TextView and delete Button of one RecyclerView row when the holder is
 * built, so binding code can set the name through setDeviceName and attach a delete action to the
 * button without looking the views up again.
 */
package com.obromex.ubi.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obromex.tdrive.fleet.R;

/**
 * Holder for a device row. The adapter wires deletion through getDeleteButton.
 */
public class DeviceHolder extends RecyclerView.ViewHolder {
    private TextView deviceName;
    private Button deleteButton;

    /**
     * Package-private, so only classes in this package can reach the button.
     */
    Button getDeleteButton() {
        return deleteButton;
    }

    public TextView getDeviceName() {
        return deviceName;
    }

    public DeviceHolder(View itemView) {
        super(itemView);
        deviceName = itemView.findViewById(R.id.tv_device_name);
        deleteButton = itemView.findViewById(R.id.btnDelete);
    }

    public void setDeviceName(String deviceName) {
        this.deviceName.setText(deviceName);
    }
}
