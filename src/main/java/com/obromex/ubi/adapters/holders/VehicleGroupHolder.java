/*
 * Binds one vehicle-group row: a color swatch, the group name, a checkbox and optional top and
 * bottom dividers. Click handlers are installed once in the constructor and read the item field
 * that bind sets, so they always act on the group bound last. Row taps go to onItemClicked;
 * checkbox taps go to onItemChecked unless the group has no vehicles. The holder never changes the
 * item's checked state itself; that is left to the SelectionListener.
 */
package com.obromex.ubi.adapters.holders;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obromex.dd.networking.model.VehicleGroup;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.SelectionListener;
import com.obromex.ubi.adapters.VehicleGroupAdapter.VehicleGroupItem;

public class VehicleGroupHolder extends RecyclerView.ViewHolder {
    private VehicleGroupItem item;

    private ImageView colorView;
    private TextView titleText;
    private CheckBox checkBox;
    private View topDivider;
    private View bottomDivider;

    public VehicleGroupHolder(View view, SelectionListener<VehicleGroupItem> listener) {
        super(view);
        // Reads the item field when tapped, so bind must run before any tap reaches the listener.
        view.setOnClickListener(view1 -> listener.onItemClicked(item));

        colorView = view.findViewById(R.id.ivIcon);
        titleText = view.findViewById(R.id.tvTitle);
        checkBox = view.findViewById(R.id.cbChecked);
        // The CheckBox has already toggled itself when this runs. A group without vehicles is
        // forced back to unchecked and the listener is skipped; otherwise the listener gets the
        // negation of the item's stored state, and the next bind shows the result.
        checkBox.setOnClickListener(view1 -> {
            if (item.getVehicles().isEmpty()) {
                checkBox.setChecked(false);
                return;
            }
            listener.onItemChecked(item, !item.isChecked());
        });

        topDivider = view.findViewById(R.id.vwTopDivider);
        bottomDivider = view.findViewById(R.id.vwBottomDivider);
    }

    public void bind(VehicleGroupItem item, boolean showTopDivider, boolean showBottomDivider) {
        this.item = item;
        VehicleGroup group = item.getGroup();

        colorView.setImageDrawable(new ColorDrawable(group.getColor()));
        titleText.setText(group.getName());
        // Taken from the item on each bind so a recycled row never keeps the previous group's
        // check.
        checkBox.setChecked(item.isChecked());

        // INVISIBLE rather than GONE keeps the divider's space, so rows keep the same height
        // whether or not a divider is shown.
        topDivider.setVisibility(showTopDivider ? View.VISIBLE : View.INVISIBLE);
        bottomDivider.setVisibility(showBottomDivider ? View.VISIBLE : View.INVISIBLE);
    }
}
