/*
 * Builds on MainActivity to host GroupManagementFragment and mark the group-management drawer
 * item; while the data manager holds no groups, both back and up close the screen instead of
 * taking MainActivity's path.
 */
package com.obromex.ubi;

import android.os.Bundle;

import com.obromex.dd.UBIApplication;
import com.obromex.tdrive.fleet.R;

public class GroupManagementActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.user_label));
        setBackButtonVisible(true);
        GroupManagementFragment fragment = GroupManagementFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Selected on every resume, so the drawer highlights this screen whenever it returns to
        // the front.
        selectMenuItem(DrawerItem.GROUP_MANAGEMENT);
    }

    @Override
    public void onUpButtonClicked() {
        // With zero groups the screen simply finishes; otherwise MainActivity decides where up
        // leads.
        if (UBIApplication.getDataManager().getGroups().size() == 0) {
            finish();
        } else {
            super.onUpButtonClicked();
        }
    }

    @Override
    public void onBackPressed() {
        if (UBIApplication.getDataManager().getGroups().size() == 0) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
