/*
 * Shows the selected vehicle's name, device id and device status, or a no-vehicle message when
 * none is set. setVehicle stores the vehicle and redraws. refresh can be called again to pick up a
 * changed connection state. For devices of type "ble", the status is the live connection state
 * from the connection manager singleton; for any other type it is the status text the vehicle
 * carries.
 */
package com.obromex.ubi.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obromex.dd.connection.BoschConnectionManager;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;

/** Shows the driver's vehicle, its device and the device's state; a Bosch (ble) device's state is read live on each refresh. */
public class DeviceManagerView extends LinearLayout {
    private final TextView vehicleView;
    private final TextView deviceView;
    private final TextView statusView;
    /**
     * Null means no vehicle; refresh checks it first.
     */
    private Vehicle vehicle;

    public DeviceManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_device_manager, this, true);
        vehicleView = findViewById(R.id.tvDeviceManagerVehicle);
        deviceView = findViewById(R.id.tvDeviceManagerDevice);
        statusView = findViewById(R.id.tvDeviceManagerStatus);
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
        refresh();
    }

    public void refresh() {
        if (vehicle == null) {
            vehicleView.setText(R.string.device_manager_no_vehicle);
            // Both rows are hidden here; refresh makes the device row visible again once a vehicle
            // is set.
            deviceView.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            return;
        }
        vehicleView.setText(vehicle.getName());
        // The format string takes the device id as its single argument.
        deviceView.setText(String.format(getContext().getString(R.string.device_with_column), vehicle.getDeviceId()));
        deviceView.setVisibility(View.VISIBLE);
        // The constant comes first, so a null device type compares false instead of throwing.
        String status = "ble".equals(vehicle.getDeviceType())
                ? getContext().getString(BoschConnectionManager.getInstance(getContext()).isConnected()
                        ? R.string.device_manager_connected : R.string.device_manager_not_connected)
                : vehicle.getDeviceStatus();
        statusView.setText(status);
        // A null or empty status hides the row rather than showing it blank.
        statusView.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
    }
}
