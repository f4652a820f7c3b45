/*
 * Shows a tabbed screen for one vehicle, picked from saved state, from the stored vehicle id for
 * the driver role, or from the launching intent. setupTabs builds the candidate tabs from
 * preference flags and vehicle data, and loadDriverSettings fetches driver settings, falling back
 * to a cached copy on failure. Either result is posted as refreshMessage to TabHandler, whose
 * handling calls applyTabFilter to drop the scoring and diagnostics tabs and fill the
 * FragmentTabHost. The vehicle, diagnostics and alerts requests only recolor indicators of tabs
 * already built. While the activity is paused, TabHandler queues refreshes and replays them in
 * onResume.
 */
package com.obromex.ubi;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.data.requests.DiagnosticsRequest;
import com.obromex.dd.data.requests.VehicleRequest;
import com.obromex.dd.networking.model.DriverSettings;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.dd.networking.requests.DiagnosticsSyncRequest;
import com.obromex.dd.networking.requests.DriverSettingsRequest;
import com.obromex.dd.networking.responses.DiagnosticsResponse;
import com.obromex.dd.networking.responses.DriverSettingsResponse;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.utils.DiagnosticsHelper;
import com.obromex.ubi.utils.ErrorHandler;
import com.obromex.ubi.utils.PermissionHelper;
import com.obromex.ubi.utils.StringHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Shows one vehicle's tabs. setupTabs only collects the candidate tabs into tabInfos. The
 * tab host is filled later by applyTabFilter, after driver settings arrive through tabHandler.
 */
public class DriverActivity extends MainActivity {

    private TextView detailsTabText;
    private Drawable detailsIcon;
    private DriverSettings driver;
    /**
     * Candidate tabs in the order they were added. applyTabFilter removes entries from this list
     * in place and then adds the rest to tabHost.
     */
    private ArrayList<TabInfo> tabInfos;
    private ProgressBar progressBar;
    /**
     * Stays null unless the diagnostic preference is on. loadDiagnosticsStatus reads null here as
     * meaning there is no diagnostics tab.
     */
    private ImageView diagnosticsTabIcon;
    private ImageView alertsTabIcon;
    private TextView diagnosticsTabText;
    private TabHandler tabHandler;
    /**
     * The only message code TabHandler acts on. Messages with any other code are ignored.
     */
    private int refreshMessage = 1;
    private FragmentTabHost tabHost;
    private LinearLayout contentView;
    /**
     * Index reselected after tabs are applied. Filtering can shift positions, so it may land on a
     * different tab than the one saved.
     */
    private int currentTab;
    /**
     * -1 when no group is supplied. It is saved and restored but not otherwise read in this class.
     */
    private long groupId = -1;
    /**
     * Vehicle id used for the settings and vehicle requests. It is 0 when neither prefs nor the
     * intent supply one.
     */
    private long driverId = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_driver);
        super.onCreate(savedInstanceState);
        progressBar = findViewById(R.id.progress_bar);
        contentView = findViewById(R.id.driver_activity_view);
        // Saved state takes priority over the intent, so a recreated activity keeps the vehicle,
        // group and tab it had rather than what the intent carried.
        if (savedInstanceState != null) {
            driverId = savedInstanceState.getLong("_id");
            setCrashVehicle(dataManager.findVehicle(driverId));
            groupId = savedInstanceState.getLong("group", -1);
            currentTab = savedInstanceState.getInt("current_tab");
        } else if (getIntent() != null) {
            // A user whose role is "driver" always gets the vehicle stored in prefs, and any _id
            // in the intent is ignored.
            if (prefs.getString("role", "").equals("driver")) {
                driverId = prefs.getLong("vehicle_id", 0);
            } else {
                driverId = getIntent().getLongExtra("_id", 0);
            }
            setCrashVehicle(dataManager.findVehicle(driverId));
            groupId = getIntent().getLongExtra("group", -1);
            currentTab = getIntent().getIntExtra("current_tab", 0);
        }
        // Order matters. tabHandler must exist before loadDriverSettings, because both of its
        // callbacks post to tabHandler. setupTabs must run before setTripMode, loadDiagnosticsStatus
        // and updateAlertsTabIcon, since they return early while the tab views they recolor are
        // still null.
        createTabHandler();
        loadDriverSettings();
        setupTabs();
        setTripMode(getVehicle().isInTrip());
        loadDiagnosticsStatus(getVehicle());
        updateAlertsTabIcon();
    }

    private void createTabHandler() {
        tabHandler = new TabHandler(this);
    }

    /**
     * Only the vehicle-update action gets extra handling here. Every other action goes only to the
     * superclass.
     */
    @Override
    protected void handleAppBroadcast(Intent intent) {
        super.handleAppBroadcast(intent);
        switch (intent.getAction()){
            case "com.obromex.updateVehicles":
                reloadVehicle();
                break;
        }
    }

    /**
     * Hides the content and shows the spinner while driver settings load. hideProgress
     * undoes this in both the success and failure paths.
     */
    private void showProgress() {
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        contentView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Rebuilds tabInfos from scratch and calls tabHost.setup again, so refreshTabs can rerun it.
     * Nothing is added to the host here; the tabs become visible only when applyTabFilter runs.
     */
    private void setupTabs() {
        tabInfos = new ArrayList<>();
        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(getApplicationContext(), getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // Once attached, the host stops listening for touch mode changes, so switching
                // between touch and key navigation does not move focus back to the tab indicator.
                tabHost.getViewTreeObserver().removeOnTouchModeChangeListener(tabHost);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });

        // One args bundle is shared by every tab except the setup tab. That tab gets a copy, so
        // its mode flag does not leak into the others.
        Bundle args = new Bundle();
        args.putLong("_id", driverId);


        setBackButtonVisible(false);
        View tab = addTab(DriverDetailsFragment.class, args, getString(R.string.driver), R.drawable.ic_tab_driver);
        // mutate gives this indicator its own drawable state, so the color filter from setTripMode
        // does not tint other drawables loaded from the same resource.
        detailsIcon = ((ImageView) tab.findViewById(R.id.imageIcon)).getDrawable().mutate();
        detailsTabText = tab.findViewById(R.id.tabsText);
        addTab(TripsFragment.class, args, getString(R.string.trips), R.drawable.ic_tab_trips);
        if (prefs.getBoolean("scoring", false)) {
            addTab(ScoreFragment.class, args, getScoreTabTitle(), R.drawable.ic_tab_scoring);
        }
        if (prefs.getBoolean("diagnostic", false)) {
            View diagnosticsTab;
            Vehicle vehicle = getVehicle();
            // Spaces are stripped first, so a device id of only spaces counts as blank and the
            // vehicle gets the setup tab instead of vehicle health.
            if (StringHelper.isBlank(vehicle.getDeviceId().replace(" ", ""))) {
                Bundle bundle = new Bundle(args);
                bundle.putInt(VehicleSetupFragment.ARG_MODE, 1);
                diagnosticsTab = addTab(VehicleSetupFragment.class, bundle,
                        getResources().getString(R.string.vehicle_setup), R.drawable.ic_tab_diagnostics);
            } else {
                diagnosticsTab = addTab(VehicleHealthFragment.class, args,
                        getResources().getString(R.string.NotificationsHeader_vehicle_health), R.drawable.ic_tab_diagnostics);
            }
            diagnosticsTabIcon = diagnosticsTab.findViewById(R.id.imageIcon);
            diagnosticsTabText = diagnosticsTab.findViewById(R.id.tabsText);
            // The sync request has no listener, so its result is not observed here. The tab's icon
            // comes from the separate status request in loadDiagnosticsStatus.
            spiceManager.execute(new DiagnosticsSyncRequest(this, vehicle.getId()), null);
            loadDiagnosticsStatus(vehicle);
        }
        // Limits appear only for non-driver roles on a vehicle with limits. For example, role
        // "owner" with limits gets the limits tab and no alerts tab, while role "driver" with
        // limits gets alerts and no limits tab.
        if (!prefs.getString("role", "").equals("driver") && getVehicle().hasLimits()) {
            addTab(LimitsFragment.class, args, getString(R.string.tab_title_limits), R.drawable.ic_tab_limits);
        }
        // Equivalent to !(ownerOrDispatch && hasLimits). The alerts tab is dropped only for owner
        // or dispatch roles on a vehicle with limits. Otherwise alertsTabIcon stays null and
        // updateAlertsTabIcon does nothing.
        if (!(prefs.getString("role", "").equals("owner") || prefs.getString("role", "").equals("dispatch")) || !(getVehicle().hasLimits())) {
            View alertsTab = addTab(AlertsFragment.class, args, getString(R.string.alerts), R.drawable.ic_tab_alerts);
            alertsTabIcon = alertsTab.findViewById(R.id.imageIcon);
            alertsTabIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * The title is "your score" when the vehicle id stored in preferences equals the shown
     * vehicle's id, and the driver-score title otherwise.
     */
    private String getScoreTabTitle() {
        if (UBIApplication.getPreferences().getLong("vehicle_id", 0) == getVehicle().getId())
            return getString(R.string.your_score_small);
        else
            return getString(R.string.driver_score_small);
    }

    /**
     * currentTab is saved before setupTabs rebuilds tabInfos. The settings result is posted
     * through tabHandler, so applyTabFilter runs only after this method returns and sees the
     * rebuilt list.
     */
    public void refreshTabs() {
        currentTab = tabHost.getCurrentTab();
        loadDriverSettings();
        setupTabs();
    }

    /**
     * On success the vehicle is replaced and only the three indicators are recolored. Tabs are not
     * rebuilt, so a change in limits or device id adds or removes no tab until setupTabs runs
     * again.
     */
    private void reloadVehicle() {
        spiceManager.execute(new VehicleRequest(driverId), new RequestListener<Vehicle>() {

            @Override
            public void onRequestSuccess(Vehicle vehicle) {
                onVehicleLoaded(vehicle);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                ErrorHandler.handle(spiceException, DriverActivity.this, "");
            }

            public void onVehicleLoaded(Vehicle vehicle) {
                DriverActivity.this.setCrashVehicle(vehicle);
                setTripMode(getVehicle().isInTrip());
                loadDiagnosticsStatus(getVehicle());
                updateAlertsTabIcon();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // flushPending clears the paused flag and replays any refresh queued while paused, so tabs
        // are applied before the widget is re-enabled.
        tabHandler.flushPending();
        clearMenuSelection();
        tabHost.getTabWidget().setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        tabHandler.pause();
        // Disabling the tab widget blocks tab switches while the activity is paused.
        tabHost.getTabWidget().setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // Drops every message still queued on the looper, so none reaches the activity after it is
        // destroyed.
        if (tabHandler != null)
            tabHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Does nothing until setupTabs has created the details tab. During a trip the icon is
     * multiplied with dark green and the text gets the in-trip color selector; otherwise the
     * filter is cleared.
     */
    public void setTripMode(boolean inTrip) {
        if (detailsIcon == null || detailsTabText == null)
            return;
        if (inTrip) {
            int fillColor = ContextCompat.getColor(DriverActivity.this, R.color.score_green_dark);
            detailsIcon.setColorFilter(fillColor, PorterDuff.Mode.MULTIPLY);
            detailsTabText.setTextColor(ContextCompat.getColorStateList(DriverActivity.this, R.color.driver_in_trip_tab_text_selector));
        } else {
            detailsIcon.clearColorFilter();
            detailsTabText.setTextColor(ContextCompat.getColorStateList(DriverActivity.this, R.color.driver_tab_text_selector));
        }
    }


    /**
     * No request is made when there is no diagnostics tab. A non-empty status message is toasted
     * and resets the icon, leaving the text color as it was. If countIssues returns 0 or less, the
     * plain icon and color are used; if it returns, say, 3, the alert icon and the DTC text color
     * are used.
     */
    public void loadDiagnosticsStatus(final Vehicle vehicle) {
        if (diagnosticsTabIcon == null || diagnosticsTabText == null)
            return;
        spiceManager.execute(new DiagnosticsRequest(vehicle.getId()), new RequestListener<DiagnosticsResponse>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                ErrorHandler.handle(e, DriverActivity.this, "");
            }

            @Override
            public void onRequestSuccess(DiagnosticsResponse diagnostics) {
                onDiagnosticsLoaded(diagnostics);
            }

            public void onDiagnosticsLoaded(DiagnosticsResponse diagnostics) {
                if (!TextUtils.isEmpty(diagnostics.getStatus().getMessage())) {
                    Toast.makeText(DriverActivity.this, diagnostics.getStatus().getMessage(), Toast.LENGTH_LONG).show();
                    diagnosticsTabIcon.setImageResource(R.drawable.ic_tab_diagnostics);
                    return;
                }
                if (DiagnosticsHelper.countIssues(diagnostics, vehicle.getDiagnosticsConfig()) <= 0) {
                    diagnosticsTabIcon.setImageResource(R.drawable.ic_tab_diagnostics);
                    diagnosticsTabText.setTextColor(ContextCompat.getColorStateList(DriverActivity.this, R.color.driver_tab_text_selector));
                } else {
                    diagnosticsTabIcon.setImageResource(R.drawable.ic_tab_diagnostics_alerts);
                    diagnosticsTabText.setTextColor(ContextCompat.getColorStateList(DriverActivity.this, R.color.driver_dtc_tab_text_selector));
                }
            }
        });
    }

    /**
     * A null vehicle is shown the same way as a vehicle with zero alerts, using the green icon.
     * Any non-zero count shows the red icon.
     */
    public void updateAlertsTabIcon() {
        if (alertsTabIcon != null) {
            if (getVehicle() != null) {
                if (getVehicle().getAlertsCount() == 0) {
                    alertsTabIcon.setImageResource(R.drawable.bg_green_alert);
                } else {
                    alertsTabIcon.setImageResource(R.drawable.ic_red_alerts);
                }
            } else {
                alertsTabIcon.setImageResource(R.drawable.bg_green_alert);
            }
        }
    }


    /**
     * The index counts the tabs now in the host, after filtering, not the positions in which
     * setupTabs added them.
     */
    public void selectTab(int i) {
        tabHost.setCurrentTab(i);
    }

    /**
     * Only builds the indicator and spec and records them in tabInfos; the host is not touched.
     * The tab title doubles as the tab tag, and the indicator view is returned so callers can keep
     * parts of it for recoloring.
     */
    private View addTab(Class<?> fr, Bundle args, String tabName, int tabImage) {
        View tabIndicatorInstance = createTabView(tabHost.getContext(), tabName, tabImage);
        TabSpec tabSpec = tabHost.newTabSpec(tabName).setIndicator(tabIndicatorInstance);
        tabInfos.add(new TabInfo(fr, args, tabSpec));
        return tabIndicatorInstance;
    }

    private static View createTabView(final Context context, final String text, int image) {
        // Inflated without a parent, because the tab host attaches the indicator itself when the
        // tab is added.
        View view = LayoutInflater.from(context).inflate(R.layout.driver_tabs_bg, null);
        TextView tv = view.findViewById(R.id.tabsText);
        tv.setText(text);
        ImageView tabImage = view.findViewById(R.id.imageIcon);
        tabImage.setImageResource(image);
        return view;
    }

    /**
     * Stores the current vehicle's id, not driverId, so after recreation both fields point at
     * whatever vehicle getVehicle returned.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        currentTab = tabHost.getCurrentTab();
        outState.putLong("_id", getVehicle().getId());
        outState.putLong("group", groupId);
        outState.putInt("current_tab", tabHost.getCurrentTab());
        super.onSaveInstanceState(outState);
    }

    /**
     * This runs after onCreate, and the value it reads under the same key is what selectTab uses
     * once the refresh is applied.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        currentTab = savedInstanceState.getInt("current_tab");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Holds a fragment class, its arguments and its spec, so applyTabFilter can filter by fragment
     * class before adding anything to the host.
     */
    private class TabInfo {
        private TabInfo(Class<?> fr, Bundle args, TabSpec objTabSpec) {
            this.fragmentClass = fr;
            this.args = args;
            this.tabSpec = objTabSpec;
        }

        private Class<?> getFragmentClass() {
            return fragmentClass;
        }

        public Bundle getArgs() {
            return args;
        }

        private TabSpec getTabSpec() {
            return tabSpec;
        }

        private Class<?> fragmentClass;
        private Bundle args;
        private TabSpec tabSpec;
    }

    @Override
    public void onBackPressed() {
        // For the driver role, back on any tab but the first returns to tab 0. Only a back press
        // on tab 0 reaches the superclass.
        if (prefs.getString("role", "").equals("driver") && tabHost.getCurrentTab() != 0) {
            tabHost.setCurrentTab(0);
            return;
        }
        super.onBackPressed();
    }


    // Queues messages while the activity is paused and replays them on resume.
    private static class TabHandler extends Handler {

        /**
         * A weak reference, so queued messages do not keep a destroyed activity alive. Once it is
         * cleared, messages are dropped.
         */
        WeakReference<DriverActivity> activityRef;
        final Vector<Message> pendingMessages = new Vector<>();
        private boolean paused;

        private TabHandler(DriverActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Unpauses first so that replayed messages are handled, not queued again. Messages replay
         * in arrival order.
         */
        final void flushPending() {
            paused = false;
            while (pendingMessages.size() > 0) {
                Message msg = pendingMessages.elementAt(0);
                pendingMessages.removeElementAt(0);
                handleMessage(msg);
            }
        }

        /**
         * Called from onPause. From then on, handleMessage queues messages until flushPending
         * runs.
         */
        final void pause() {
            paused = true;
        }

        @Override
        public void handleMessage(Message msg) {
            if (paused) {
                // A copy is queued because the looper recycles the original message after
                // handleMessage returns.
                Message newMsg = new Message();
                newMsg.copyFrom(msg);
                pendingMessages.add(newMsg);
            } else {
                DriverActivity acct = activityRef.get();
                if (acct != null) {
                    // driver and tabInfos are read when the message is handled, not when it was
                    // sent, so a later refreshTabs sees its rebuilt list.
                    if (msg.what == acct.refreshMessage) {
                        acct.applyTabFilter(acct.driver, acct.tabInfos);
                    }
                }
            }
        }
    }

    /**
     * On failure the cached settings for the current vehicle are used and tabs are still applied.
     * If there is no cache, the error is reported and the host gets no new tabs. On success the
     * progress view is hidden before the refresh is posted.
     */
    private void loadDriverSettings() {
        showProgress();
        spiceManager.execute(new DriverSettingsRequest(driverId), new RequestListener<DriverSettingsResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                driver = dataManager.findDriverSettings(getVehicle().getId());
                if (driver != null) {
                    tabHandler.sendEmptyMessage(refreshMessage);
                } else {
                    ErrorHandler.handle(spiceException, DriverActivity.this, "");
                }
                hideProgress();
            }

            @Override
            public void onRequestSuccess(DriverSettingsResponse response) {
                onDriverLoaded(response);
            }

            public void onDriverLoaded(DriverSettingsResponse response) {
                driver = response.getDriverSettings();
                hideProgress();
                tabHandler.sendEmptyMessage(refreshMessage);
            }
        });
    }

    /**
     * Boxed results that stay false until settings load, and also when the loaded settings disable
     * the feature.
     */
    public Boolean isScoringEnabled() {
        return driver != null && driver.isScoringEnabled();
    }

    public Boolean isDiagnosticsEnabled() {
        return driver != null && driver.isDiagnosticsEnabled();
    }

    public Boolean isToolbarEnabled() {
        return driver != null && driver.isToolbarEnabled();
    }

    /**
     * Returns without change until both settings and candidate tabs exist.
     */
    private void applyTabFilter(DriverSettings driver, ArrayList<TabInfo> tabInfos) {
        if (tabInfos == null || driver == null)
            return;
        // Removes entries from tabInfos in place. A tab filtered out stays gone until
        // setupTabs rebuilds the list.
        Iterator<TabInfo> iterator = tabInfos.iterator();
        while (iterator.hasNext()) {
            TabInfo tabInfo = iterator.next();
            // Classes are compared by name. The scoring test and the diagnostics test match
            // different classes, so an entry is never removed twice.
            if (!driver.isScoringEnabled() && tabInfo.getFragmentClass().getName().equals(ScoreFragment.class.getName())) {
                iterator.remove();
            }
            if (!driver.isDiagnosticsEnabled() && (tabInfo.getFragmentClass().getName().equals(VehicleHealthFragment.class.getName())
                    || tabInfo.getFragmentClass().getName().equals(VehicleSetupFragment.class.getName()))) {
                iterator.remove();
            }
        }
        if (tabHost == null)
            tabHost = findViewById(android.R.id.tabhost);
        // Clearing first means repeated calls replace the tabs instead of duplicating them.
        tabHost.clearAllTabs();
        // A finishing activity gets no tabs. Example: saved index 3 with scoring now disabled
        // selects whatever tab moved into position 3.
        if (!isFinishing()) {
            for (TabInfo tabInfo : tabInfos) {
                tabHost.addTab(tabInfo.getTabSpec(), tabInfo.getFragmentClass(), tabInfo.getArgs());
            }
            selectTab(currentTab);
        }
        // Location permissions are requested with code 102 on every filter pass, including when
        // the activity is finishing.
        PermissionHelper.requestPermissions(this, 102,
                new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"});
    }

    /**
     * Overlays the fragment on the tab content area. On the next tab change it is removed and the
     * listener is cleared, so the removal happens once; any other tab change listener is replaced.
     * commitAllowingStateLoss lets both transactions run after state has been saved, at the cost
     * of not restoring them.
     */
    public void showFragment(final Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, fragment).commitAllowingStateLoss();
        tabHost.setOnTabChangedListener(tabId -> {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            tabHost.setOnTabChangedListener(null);
        });
    }
}
