package com.obromex.ubi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obromex.dd.UBIApplication;
import com.obromex.tdrive.fleet.R;

/**
 * Tells the driver a trip is being recorded. Marks itself shown so the app opens it once per trip.
 */
public class InTripActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_trip);
        UBIApplication.getPreferences().edit().putBoolean("intripscreenshown", true).apply();
        findViewById(R.id.btnInTripClose).setOnClickListener(v -> finish());
    }
}
