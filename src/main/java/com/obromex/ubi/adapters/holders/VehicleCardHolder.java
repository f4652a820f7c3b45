/*
 * Looks up the views of one vehicle card once and exposes them as public final fields, so binding
 * code reads and fills them directly without getters: alert views, main card view, vehicle image,
 * name, description, and the location-group switch icon and text.
 */
package com.obromex.ubi.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obromex.tdrive.fleet.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class VehicleCardHolder extends RecyclerView.ViewHolder {

    /**
     * Public and final: callers may change these views' content but cannot replace the references.
     */
    public final View driverAlert;
    public final View cardMainView;
    public final CircleImageView vehicleImage;
    public final ImageView alertMark;
    public final TextView vehicleName;
    public final TextView vehicleDescription;
    public final ImageView locGroupSwitchIcon;
    public final TextView locGroupSwitchText;

    public VehicleCardHolder(View view) {
        super(view);
        driverAlert = view.findViewById(R.id.driver_alert);
        cardMainView = view.findViewById(R.id.card_vehicle_main_view);
        vehicleImage = view.findViewById(R.id.card_vehicle_image);
        alertMark = view.findViewById(R.id.alert_exclamation_mark);
        vehicleName = view.findViewById(R.id.card_vehicle_name);
        vehicleDescription = view.findViewById(R.id.card_vehicle_description);
        locGroupSwitchIcon = view.findViewById(R.id.card_vehicle_loc_group_switch_icon);
        locGroupSwitchText = view.findViewById(R.id.card_vehicle_loc_group_switch_text);
    }
}
