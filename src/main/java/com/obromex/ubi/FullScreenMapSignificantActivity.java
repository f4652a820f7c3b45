/*
 * Hosts one SignificantMapFragment full screen, with no title bar and no status bar. It also owns
 * a SpiceManager bound to NetworkingService, which runs from onStart until onDestroy and is handed
 * out through getSpiceManager. On first launch the fragment is built from the intent's type, trip
 * id, time and value extras. When the fragment manager already holds one under its tag, that
 * instance is put back instead.
 */
package com.obromex.ubi;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.obromex.dd.networking.NetworkingService;
import com.obromex.tdrive.fleet.R;
import com.octo.android.robospice.SpiceManager;

public class FullScreenMapSignificantActivity extends FragmentActivity {

    final SpiceManager spiceManager = new SpiceManager(
            NetworkingService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_map_significant);

        // setImmersive exists only from API 18, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setImmersive(true);
        }

        // After a recreation the fragment manager already holds the fragment under TAG, so it is
        // reused with its own arguments rather than rebuilt from the intent.
        Fragment f = getSupportFragmentManager().findFragmentByTag(SignificantMapFragment.TAG);
        if (f != null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f, SignificantMapFragment.TAG).commit();
        } else {
            // Missing extras fall back to type -1 and trip id 0, while time and value come back
            // null.
            int type = getIntent().getIntExtra(SignificantMapFragment.EXTRA_TYPE, -1);
            String time = getIntent().getStringExtra(SignificantMapFragment.EXTRA_TIME);
            String value = getIntent().getStringExtra(SignificantMapFragment.EXTRA_VALUE);
            int tripId = getIntent().getIntExtra(SignificantMapFragment.EXTRA_TRIP_ID, 0);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(android.R.id.content, SignificantMapFragment.newInstance(type, tripId, time, value), SignificantMapFragment.TAG);
            ft.commit();

        }


    }

    @Override
    protected void onStart() {
        // The guard keeps a repeated onStart from starting the manager a second time.
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    public SpiceManager getSpiceManager() {
        return spiceManager;
    }
}
