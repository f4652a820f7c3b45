/*
 * Hosts the system users list and relays contacts picked in ContactSelectFragment to the
 * CreateEditUserFragment found by its tag, so a selection reaches the edit form without the two
 * fragments referencing each other.
 */
package com.obromex.ubi;

import android.os.Bundle;

import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.utils.Analytics;

public class UserActivity extends MainActivity implements ContactSelectFragment.ContactSelectListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_system_users));
        setBackButtonVisible(true);

        SystemUsersFragment fragment = SystemUsersFragment.newInstance();
        // Added only on a fresh start; after recreation the fragment manager restores the earlier
        // fragment, and the instance created above goes unused.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        selectMenuItem(DrawerItem.USER_MANAGEMENT);
        Analytics.trackScreen(this, "System Users Screen");
    }

    @Override
    public void onContactSelected(ContactSelectFragment.ContactSelection selection) {
        // A selection that arrives while no edit fragment with that tag is attached is dropped.
        CreateEditUserFragment createEditUserFragment = (CreateEditUserFragment) getSupportFragmentManager().findFragmentByTag(CreateEditUserFragment.TAG);
        if (createEditUserFragment != null) {
            createEditUserFragment.setContact(selection);
        }
    }

}
