/*
 * Runs the last welcome-setup step for a Bosch device: on resume it shows success when the
 * beaconConnected preference is set, and otherwise searches through the shared
 * BoschConnectionManager with a 20-second timeout. Connection-state callbacks and the timeout
 * switch the view between a connected state, with an enter button and a running animation, and a
 * not-connected state, with a skip link. The search needs location permission; without it the
 * fragment shows not connected and asks the hosting WelcomeActivity for that permission.
 */
package com.obromex.ubi;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obromex.dd.connection.BoschConnectionManager;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.utils.PermissionHelper;

public class SetupBoschCompleteFragment
        extends Fragment
        implements
        BoschConnectionManager.Listener {

    /**
     * These views are bound in onCreateView by ButterKnife, so they are usable only after it has
     * run.
     */
    @BindView(R.id.tv_completed_1)
    TextView mSetupComplete;
    @BindView(R.id.tv_completed_2)
    TextView mTvReadyDrive;
    @BindView(R.id.welcomeCompletedImage)
    ImageView imageViewCompleted;
    @BindView(R.id.welcome_completed_btn)
    Button mEnterApp;
    @BindView(R.id.tv_skip)
    TextView mTvSkip;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.tv_searching)
    TextView mTvSearching;

    private BoschConnectionManager boschManager;
    /**
     * Created in onCreate and used only to schedule and cancel timeoutRunnable.
     */
    private Handler refreshHandler;

    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        refreshHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_setup_complete_bosch, container, false);
        ButterKnife.bind(this, view);

        mTvSkip.setText(Html.fromHtml(getString(R.string.Decive_skip)));
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // The stored beaconConnected flag decides whether to show success at once or start a
        // search.
        if (preferences.getBoolean("beaconConnected", false)){
            showConnected();
        }else {
            mProgressBar.setVisibility(View.VISIBLE);
            startBoschSearch();
        }
    }

    @OnClick(R.id.welcome_completed_btn)
    public void onEnterClick() {
        // Enter moves to the next page only when connected; otherwise it restarts the search.
        if (preferences.getBoolean("beaconConnected", false)) {
            ((WelcomeActivity) getActivity()).showNextPage();
        }else {
            mProgressBar.setVisibility(View.VISIBLE);
            startBoschSearch();
        }
    }

    @OnClick(R.id.tv_skip)
    public void onSkipClick() {
        ((WelcomeActivity) getActivity()).showNextPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending timeout and stops the animation so neither runs while paused.
        refreshHandler.removeCallbacks(timeoutRunnable);
        ((AnimationDrawable) imageViewCompleted.getBackground()).stop();
    }

    @Override
    public void onConnectionStateChanged(String state) {
        // Ignored while the fragment is not attached; only bosch_connected and disconnected change
        // the view, and other states do nothing.
        if (isAdded()) {
            if (state.equals("bosch_connected")) {
                showConnected();
            }
            if (state.equals("disconnected")) {
                showNotConnected();
            }
        }
    }

    private void startBoschSearch() {
        mEnterApp.setVisibility(View.GONE);
        mTvSkip.setVisibility(View.GONE);

        mSetupComplete.setText("");
        mTvReadyDrive.setText("");

            mTvSearching.setVisibility(View.VISIBLE);
            if (PermissionHelper.hasLocationPermission(getActivity())) {
            // 2000 * 10 ms gives a 20-second timeout.
            refreshHandler.postDelayed(timeoutRunnable, 2000 * 10);
            boschManager = BoschConnectionManager.getInstance(getContext());
            // Registers this fragment on the shared manager; a manager that is already connected
            // shows success at once.
            boschManager.setListener(this);
                if (boschManager.isConnected()) {
                    showConnected();
                }
        } else {
            showNotConnected();
            // The cast requires the host activity to be WelcomeActivity, or a ClassCastException
            // is thrown.
            requestLocationPermission((WelcomeActivity)getActivity());
        }
    }

    public void requestLocationPermission(AppCompatActivity activity) {
        // Asks for coarse and fine location under request code 102 only when hasPermissions
        // reports them missing.
        if (!PermissionHelper.hasPermissions(activity, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})) {
            PermissionHelper.requestPermissions(activity, 102, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"});
        }
    }

    // Treats the device as not connected when no connection was made before the timeout
    private final Runnable timeoutRunnable = new Runnable() {
        public void run() {
            if ((SetupBoschCompleteFragment.this.boschManager != null) && (!SetupBoschCompleteFragment.this.boschManager.isConnected())) {
                showNotConnected();
            }
        }
    };

    private void showConnected() {
        // Cancels the timeout so it cannot replace the success view later.
        refreshHandler.removeCallbacks(timeoutRunnable);
        mTvSearching.setVisibility(View.GONE);
        mEnterApp.setVisibility(View.VISIBLE);
        mEnterApp.setText(R.string.Welcome_enter_app);
        imageViewCompleted.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

        mSetupComplete.setText(R.string.welcome_bosch_success);
        mTvReadyDrive.setText(R.string.Welcome_setup_finish_2);
        ((AnimationDrawable) imageViewCompleted.getBackground()).start();
        mTvSkip.setVisibility(View.GONE);
    }

    private void showNotConnected() {
        mTvSearching.setVisibility(View.VISIBLE);
        refreshHandler.removeCallbacks(timeoutRunnable);
        // Retrying without the location permission would call back into this method endlessly
        if (PermissionHelper.hasLocationPermission(getActivity())) {
            // Restarting the search posts a fresh timeout, so the not-connected view keeps
            // retrying every 20 seconds while permission is held.
            startBoschSearch();
        }
        mSetupComplete.setText(R.string.welcome_bosch_not_established);
        mTvReadyDrive.setText(R.string.welcome_bosch_not_established_description);
        mEnterApp.setVisibility(View.GONE);
        mTvSkip.setVisibility(View.VISIBLE);
        ((AnimationDrawable) imageViewCompleted.getBackground()).stop();
        imageViewCompleted.setVisibility(View.GONE);
    }

}
