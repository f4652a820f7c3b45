package com.obromex.dd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obromex.ubi.DeviceEvent;

/** Enabled while signed in: records airplane mode being switched on or off as a device event. */
public class AirplaneModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
            String type = intent.getBooleanExtra("state", false) ? "airplane_mode_on" : "airplane_mode_off";
            UBIApplication.getDataManager().sendEvent(new DeviceEvent(type), UBIApplication.getPreferences().getLong("id", 0));
        }
    }
}
