/*
 * Welcome page whose next button asks the system to turn Bluetooth on when the device has an
 * adapter that is off. It then moves on to the next page at once, without waiting for the user's
 * answer.
 */
package com.obromex.ubi;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.obromex.tdrive.fleet.R;

/**
 * Welcome page that asks to turn Bluetooth on.
 */
public class BluetoothFragment extends WelcomePageFragment {

    public BluetoothFragment() {
        super(R.string.frag_welcome_bluetooth_title, R.string.frag_welcome_bluetooth_text, R.color.welcome_screen_bg_bluetooth);
    }

    @Override
    void onNextClick() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
        super.onNextClick();
    }
}
