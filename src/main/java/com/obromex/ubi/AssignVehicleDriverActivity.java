package com.obromex.ubi;

import android.os.Bundle;

import com.obromex.tdrive.fleet.R;

/**
 * Drawer screen "Vehicles / drivers": the invite screen for every device type.
 */
public class AssignVehicleDriverActivity extends SetupDriverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.MENU_VEHICLE_DRIVERS));
    }

    @Override
    public void onResume() {
        super.onResume();
        selectMenuItem(DrawerItem.VEHICLE_MANAGEMENT);
    }
}
