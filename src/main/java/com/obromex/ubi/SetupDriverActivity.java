/*
 * Hosts AssignVehicleDriverFragment for inviting drivers and passes the launching intent's
 * DEVICE_TYPE extra to it as an argument. Contact choices from ContactSelectFragment are forwarded
 * to that fragment, which is found again by its tag. Permission results with request code 112 are
 * forwarded to it as well.
 */
package com.obromex.ubi;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.utils.Analytics;

import java.util.List;

public class SetupDriverActivity extends MainActivity implements ContactSelectFragment.ContactSelectListener{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);
        super.onCreate(savedInstanceState);

        setBackButtonVisible(true);

        setTitle(getResources().getString(R.string.invite_drivers));

        Bundle fargs = new Bundle();
        // A missing extra gives null from getStringExtra, and that null is stored as the argument.
        fargs.putSerializable("DEVICE_TYPE", getIntent().getStringExtra("DEVICE_TYPE"));
        AssignVehicleDriverFragment f = AssignVehicleDriverFragment.newInstance();
        f.setArguments(fargs);

        // The tag must match the lookup in onContactSelected, or selections are silently dropped.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, f, "AssignVehicleDriverFragment")
                .commit();
    }

    @Override
    public void onResume() {
        Analytics.trackScreen(this, "Invite Drivers Screen");
        super.onResume();
    }

    @Override
    public void onContactSelected(ContactSelectFragment.ContactSelection contact) {
        AssignVehicleDriverFragment f = (AssignVehicleDriverFragment) getSupportFragmentManager().findFragmentByTag("AssignVehicleDriverFragment");
        // f is null before the transaction is applied, and the selection is then lost.
        if (f != null) {
            f.setContactSelection(contact);
        }
    }

    @Override
    public void onUpButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        // super is not called here. Results go only to AssignVehicleDriverFragment instances and
        // only for code 112, and any other code reaches no fragment.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof AssignVehicleDriverFragment) {
                    if (requestCode == 112) {
                        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
            }
        }
    }
}
