/*
 * Shows a checkbox bound to the boolean preference "sms_response", which reads as false when
 * unset, and a close button. Every toggle is written straight back to the preferences.
 */
package com.obromex.ubi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;

import com.obromex.dd.UBIApplication;
import com.obromex.tdrive.fleet.R;

/**
 * Turns the automatic text reply while driving (pref "sms_response") on or off.
 */
public class CallingSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling_setting);
        CheckBox smsResponse = findViewById(R.id.cbSmsResponse);
        smsResponse.setChecked(UBIApplication.getPreferences().getBoolean("sms_response", false));
        // Each change is saved as it happens with apply, which updates the preferences in memory
        // at once and writes to disk in the background. No separate save step exists, so closing
        // the screen keeps the last state.
        smsResponse.setOnCheckedChangeListener((button, checked) ->
                UBIApplication.getPreferences().edit().putBoolean("sms_response", checked).apply());
        findViewById(R.id.btnCallingSettingClose).setOnClickListener(v -> finish());
    }
}
