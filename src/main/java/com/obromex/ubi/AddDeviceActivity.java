/*
 * Shows a drawer screen with one text view added to the content frame. The text names the support
 * email from the "support_email" pref, or the string resource when that pref is missing. On each
 * resume the screen marks its drawer item.
 */
package com.obromex.ubi;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obromex.dd.UBIApplication;
import com.obromex.tdrive.fleet.R;

/**
 * Drawer screen that tells the owner whom to contact to add devices to the account.
 */
public class AddDeviceActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity_settings supplies the content_frame that the text view is added to below.
        setContentView(R.layout.activity_settings);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.MENU_ADD_DEVICES));
        TextView text = new TextView(this);
        // setPadding takes pixels, so the inset is 32 pixels on each side.
        text.setPadding(32, 32, 32, 32);
        text.setText(getString(R.string.frag_add_device_text,
                UBIApplication.getPreferences().getString("support_email", getString(R.string.send_mail_support_email))));
        ((ViewGroup) findViewById(R.id.content_frame)).addView(text);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the drawer shows this item again after returning from another
        // screen.
        selectMenuItem(DrawerItem.ADD_DEVICE);
    }
}
