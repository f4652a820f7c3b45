/*
 * Hosts ProfileFragment in the content frame as the profile screen, marks the profile drawer entry
 * on each resume, and relays runtime-permission results to attached fragments that implement
 * PermissionAwareFragment.
 */
package com.obromex.ubi;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obromex.tdrive.fleet.R;

import java.util.List;

public class SettingsActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.MENU_PROFILE));

        ProfileFragment fragment = new ProfileFragment();

        // After recreation the fragment manager restores the fragment in the frame itself.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        selectMenuItem(DrawerItem.PROFILE);
    }


    /**
     * Permission results arrive at the activity, so they are passed on to each
     * PermissionAwareFragment; getFragments may return null, which the check handles.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if(fragmentList != null) {
            for(Fragment fragment: fragmentList) {
                if(fragment instanceof  PermissionAwareFragment) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }
}
