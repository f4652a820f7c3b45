/*
 * Binds one vehicle row in a driver-assignment list: vehicle name, device type and serial,
 * setup-complete mark, driver name, first-trip or device-status line, and a VIN-candidate
 * indicator. bind also installs a tap handler that forwards the vehicle to the
 * VehicleClickListener only if the current user's role allows editing it, and shows a toast
 * otherwise. Role checks come from DeviceUtils and the user's id from the app's shared
 * preferences.
 */
package com.obromex.ubi.adapters.holders;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.utils.DeviceUtils;

public class VehicleAssignHolder extends RecyclerView.ViewHolder {
    private Context context;
    private final TextView vehicleNameText;
    private final TextView deviceTypeText;
    private final View setupCompleteView;
    private final TextView driverNameText;
    private final TextView subDriverText;
    private final View subDriverImage;
    private View vinCandidateView;

    public VehicleAssignHolder(Context context, View parent) {
        super(parent);
        this.context = context;

        vehicleNameText = parent.findViewById(R.id.card_assign_driver_vehicle_name);
        deviceTypeText = parent.findViewById(R.id.card_assign_driver_type_device);
        setupCompleteView = parent.findViewById(R.id.setup_complete);
        driverNameText = parent.findViewById(R.id.driver_name);
        subDriverText = parent.findViewById(R.id.sub_driver_text);
        subDriverImage = parent.findViewById(R.id.sub_driver_image);
        vinCandidateView = parent.findViewById(R.id.vinCandidate);
    }

    /**
     * position is used only in the fallback driver label; listener must be non-null whenever the
     * tap is allowed.
     */
    public void bind(Vehicle vehicle, int position, VehicleClickListener listener) {
        // A new listener replaces the previous one on each bind, so the tap always refers to the
        // vehicle bound last.
        itemView.findViewById(R.id.vehicle_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Admins may always edit. Dispatchers may edit when the vehicle's driver id equals
                // the stored "id" preference (0 if absent), or when the driver role is "driver" or
                // empty.
                if (DeviceUtils.isAdmin() || (DeviceUtils.isDispatcher() && vehicle.getDriverId() == UBIApplication.getPreferences().getLong("id", 0)) ||
                        (DeviceUtils.isDispatcher() && vehicle.getDriverRole().equals("driver")) || (DeviceUtils.isDispatcher() && vehicle.getDriverRole().equals(""))){
                    listener.onVehicleClick(vehicle);
                } else {
                    Toast.makeText(context, context.getString(R.string.dispatch_edit_vehicle), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Switching on a String requires getDeviceType to be non-null. Serial-based types format
        // the serial into their own string resource; the smartphone type shows no serial, and an
        // unknown type clears the text so a recycled row shows nothing stale.
        switch (vehicle.getDeviceType()) {
            case "obd":
                deviceTypeText.setText(String.format(context.getResources().getString(R.string.device_with_column), vehicle.getDeviceSerial()));
                break;

            case "ble":
                deviceTypeText.setText(String.format(context.getResources().getString(R.string.zephyr_ble_with_colon), vehicle.getDeviceSerial()));
                break;

            case "smartphone":
                deviceTypeText.setText(context.getResources().getString(R.string.smartphone));
                break;

            case "ibeacon":
                deviceTypeText.setText(String.format(context.getResources().getString(R.string.beacon_with_colon), vehicle.getDeviceSerial()));
                break;

            default:
                deviceTypeText.setText("");
                break;
        }

        String name = vehicle.getName();

        // Spaces are removed before the emptiness check, so a name of only spaces, such as "  ",
        // falls back to the setup string plus the description, shown in gray.
        if (!TextUtils.isEmpty(vehicle.getName().replace(" ", ""))) {
            vehicleNameText.setText(name);
            vehicleNameText.setGravity(Gravity.START);
            vehicleNameText.setTextColor(Color.BLACK);
        } else {
            vehicleNameText.setText(context.getResources().getString(R.string.setup) + " " + vehicle.getDescription());
            vehicleNameText.setGravity(Gravity.START);
            vehicleNameText.setTextColor(Color.GRAY);
        }

        setupCompleteView.setVisibility(vehicle.isSetupComplete() ? View.VISIBLE : View.GONE);

        // With no first or last name the driver string is followed directly by position, so
        // position 3 ends in "3" with no separator.
        if (TextUtils.isEmpty(vehicle.getDriverFirstName()) && TextUtils.isEmpty(vehicle.getDriverLastName()))
            driverNameText.setText(context.getString(R.string.driver) + position);
        else
            driverNameText.setText(vehicle.getDriverFirstName() + " " + vehicle.getDriverLastName());

        // A recorded first trip shows the image and the first-trip text; otherwise only obd
        // devices show their device status and other types show no text.
        if (!vehicle.getFirstTripTime().isEmpty()) {
            subDriverImage.setVisibility(View.VISIBLE);
            subDriverText.setText(context.getResources().getString(R.string.first_trip_taken));
        } else {
            subDriverImage.setVisibility(View.GONE);

            if (vehicle.getDeviceType().equals("obd"))
                subDriverText.setText(vehicle.getDeviceStatus());
            else
                subDriverText.setText("");
        }

        // The indicator shows only when a VIN candidate is present.
        if(TextUtils.isEmpty(vehicle.getVinCandidate()))
            vinCandidateView.setVisibility(View.GONE);
        else
            vinCandidateView.setVisibility(View.VISIBLE);
    }

    public interface VehicleClickListener {
        void onVehicleClick(Vehicle vehicle);
    }
}
