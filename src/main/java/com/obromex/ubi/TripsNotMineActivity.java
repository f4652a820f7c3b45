/*
 * Hosts a TripsFragment whose showNotMineTrips argument is set to true, placed in the content
 * frame of the drawer layout.
 */
package com.obromex.ubi;

import android.os.Bundle;

import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.utils.Analytics;

public class TripsNotMineActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_trips_not_mine);
        super.onCreate(savedInstanceState);

        // Reads vehicle_id from preferences, using -1 when the key is absent.
        setCrashVehicleId(prefs.getLong("vehicle_id", -1));

        TripsFragment tripsNotMineFragment = new TripsFragment();

        Bundle args = new Bundle();
        args.putBoolean("showNotMineTrips", true);
        tripsNotMineFragment.setArguments(args);

        // Runs on every onCreate, so a recreated activity also gets a new fragment in the frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, tripsNotMineFragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(this, "Not My Trips Screen");
        selectMenuItem(DrawerItem.TRIPS_NOT_MINE);
    }

}
