/*
 * Lists the fleet's vehicles, one row per vehicle or grouped, behind a pull-to-refresh that runs a
 * chain of requests: GetVehiclesRequest, then GetGroupsRequest, then LoadVehiclesRequest, then
 * LoadGroupsRequest. Only the last step hands the lists to driverFilter and rebuilds the adapter.
 * A failure along the way either drops to the later Load steps or stops the spinner. The vehicles
 * and groups fields are shared by the filter callback, the adapters and the setup prompts. A
 * driver whose single vehicle matches the stored id is sent on to DriverActivity. One ListView
 * with a Done header serves as both the filter picker and the view-mode picker.
 */
package com.obromex.ubi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.android.gms.maps.model.LatLng;
import com.obromex.dd.db.requests.LoadGroupsRequest;
import com.obromex.dd.db.requests.LoadVehiclesRequest;
import com.obromex.dd.networking.requests.GetGroupsRequest;
import com.obromex.dd.networking.requests.GetVehiclesRequest;
import com.obromex.dd.networking.requests.ReverseGeocodeRequest;
import com.obromex.dd.networking.responses.GroupsResponse;
import com.obromex.dd.networking.responses.ReverseGeocodeResponse;
import com.obromex.dd.networking.responses.VehiclesResponse;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.dd.networking.model.VehicleGroup;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.GroupsAdapter;
import com.obromex.ubi.adapters.VehicleAdapter;
import com.obromex.ubi.customviews.BGARefreshLayoutWithHolder;
import com.obromex.ubi.customviews.NpaLinearLayoutManager;
import com.obromex.ubi.dialogs.FirstSignInDialog;
import com.obromex.ubi.utils.Analytics;
import com.obromex.ubi.utils.DeviceUtils;
import com.obromex.ubi.utils.ErrorHandler;
import com.obromex.ubi.utils.VehicleFilter;
import com.obromex.ubi.utils.ViewAnimationUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class HomeActivity extends MainActivity implements VehicleAdapter.Callbacks {

    private BGARefreshLayoutWithHolder refreshLayout;
    private RecyclerView recyclerView;
    private TextView errorText;
    private ListView filterList;
    private TextView emptyText;

    /**
     * Adapters for the two view modes; buildAdapter replaces them with new instances on each
     * rebuild.
     */
    private VehicleAdapter vehicleAdapter;
    private GroupsAdapter groupAdapter;
    // 1 - by vehicle, 2 - by group
    private int viewMode = 1;
    /**
     * The adapter last attached by buildAdapter; it is null until the first build and again after
     * onPause, which is why every use checks for null.
     */
    private RecyclerView.Adapter currentAdapter;
    /**
     * Whether the current adapter was told a refresh is running; buildAdapter passes it on to each
     * new adapter.
     */
    private boolean refreshing;

    /**
     * Shared with the adapters and driverFilter; loadLocalVehicles refills this list in place,
     * while the remote listener and the filter callback replace it.
     */
    private List<Vehicle> vehicles = new ArrayList<>();
    private List<VehicleGroup> groups = new ArrayList<>();

    /**
     * Built once in createVehiclesListener and reused for every fetchVehicles call.
     */
    private RequestListener<VehiclesResponse> vehiclesListener;

    private VehicleFilter driverFilter;


    private View setupDriversView;
    private TextView setupDriversTitle;
    private View setupDriversCloseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);
        super.onCreate(savedInstanceState);

        // Announces the launch to any receiver listening for com.obromex.APP_LAUNCH.
        sendBroadcast(new Intent("com.obromex.APP_LAUNCH"));

        setTitle(getString(R.string.title_home_activity));

        setupDriversView = findViewById(R.id.vwSetupDrivers);
        // Stays hidden until updateSetupDriversBanner decides from the loaded vehicles.
        setupDriversView.setVisibility(View.GONE);
        setupDriversTitle = findViewById(R.id.tvSetupDriversTitle);
        setupDriversCloseButton = findViewById(R.id.btnSetupDriversClose);

        // GroupsAdapter is given recyclerView just below, so the views must be found first.
        findViews();

        vehicleAdapter = new VehicleAdapter(this, this);
        groupAdapter = new GroupsAdapter(this, vehicleAdapter, recyclerView, vehicles, groups, this);
        // The filter hands back its result: a non-null list replaces vehicles and is pushed into
        // whichever adapter is attached. A null list shows vehicle_not_found, and an empty one
        // shows no_cur_driving_vehicles under CURRENTLY_DRIVING and dont_have_any_vehicles
        // otherwise.
        driverFilter = new VehicleFilter(vehicles -> {
            if (vehicles != null) this.vehicles = vehicles;
            if (recyclerView.getAdapter() instanceof GroupsAdapter) {
                groupAdapter.setData(vehicles, groups);
                groupAdapter.notifyDataSetChanged();
            } else {
                vehicleAdapter.setData(vehicles, groups);
                vehicleAdapter.notifyDataSetChanged();
            }
            if (vehicles != null && vehicles.size() > 0) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                if (vehicles == null) {
                    emptyText.setText(R.string.vehicle_not_found);
                } else if (driverFilter.getFilterOption().equals(VehicleFilter.FilterOption.CURRENTLY_DRIVING)) {
                    emptyText.setText(R.string.no_cur_driving_vehicles);
                } else {
                    emptyText.setText(R.string.dont_have_any_vehicles);
                }
            }
        });

        // setupViews must come after the filter is created, since it sets the filter's first
        // option.
        setupViews();

        recyclerView.setLayoutManager(new NpaLinearLayoutManager(this));

        // The up button carries a map icon here, and onUpButtonClicked opens the locations map
        // instead of going back.
        upButton.setImageResource(R.drawable.ic_map);
        setBackButtonVisible(true);

        // Only builds vehiclesListener; the request itself is sent by fetchVehicles on each
        // refresh.
        createVehiclesListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked before any reload, so a driver with one matching vehicle leaves at once.
        openDriverScreenIfSingleVehicle();
        // Posted so the refresh begins after the current main-thread work; the refresh delegate
        // set in setupViews then calls fetchVehicles.
        refreshLayout.post(() -> setRefreshing(true));
        selectMenuItem(DrawerItem.HOME);
        Analytics.trackScreen(this, "Home Screen");
    }

    @Override
    public void onPause() {
        super.onPause();

        // The adapter's spinner flag is cleared and the reference dropped, so later refresh
        // callbacks leave the detached adapter alone until buildAdapter sets a new one.
        if (currentAdapter != null) {
            if (currentAdapter instanceof VehicleAdapter) {
                ((VehicleAdapter) currentAdapter).setRefreshing(false);
            } else {
                ((GroupsAdapter) currentAdapter).setRefreshing(false);
            }
            refreshing = false;
        }
        currentAdapter = null;
    }

    @Override
    protected void handleAppBroadcast(Intent intent) {
        super.handleAppBroadcast(intent);
        String action = intent.getAction();
        // Only the updateVehicles action is handled; it reruns the LoadVehiclesRequest and
        // LoadGroupsRequest steps.
        switch (action) {
            case "com.obromex.updateVehicles":
                loadLocalVehicles();
                break;
        }
    }

    private void findViews() {
        refreshLayout = findViewById(R.id.lRefresh);
        recyclerView = findViewById(R.id.rvGroups);
        errorText = findViewById(R.id.tvError);
        filterList = findViewById(R.id.selector);
        emptyText = findViewById(R.id.vehicle_not_found);
    }

    private void setupViews() {
        View headerDone = View.inflate(this, R.layout.header_done, null);


        // Done only closes the list; choices are applied by the item click listeners.
        headerDone.findViewById(R.id.done_button).setOnClickListener(v -> {
            filterList.setVisibility(View.GONE);
        });

        // Added as a non-selectable header, which shifts every item position by one in the click
        // listeners.
        filterList.addHeaderView(headerDone, null, false);

        // The first FilterOption is the starting filter, both in the title and in driverFilter.
        setTitle(getString(R.string.HomeActivity_driver_filter_by) + VehicleFilter.FilterOption.values()[0].getTitle(this));
        driverFilter.setFilterOption(VehicleFilter.FilterOption.values()[0]);
        emptyText.setVisibility(View.GONE);
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                ViewAnimationUtils.hide(errorText);

                // Each pull starts the remote fetch and marks the current adapter as refreshing;
                // setupAdapter or onPause clears the flag.
                fetchVehicles();
                if (currentAdapter != null) {
                    if (currentAdapter instanceof VehicleAdapter) {
                        ((VehicleAdapter) currentAdapter).setRefreshing(true);
                    } else {
                        ((GroupsAdapter) currentAdapter).setRefreshing(true);
                    }
                    refreshing = true;
                }
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout layout) {
                // Load-more is refused, so only pull-to-refresh is active.
                return false;
            }
        });


        setupDriversView.setOnClickListener(v -> {
            Intent i = new Intent(this, SetupDriversActivity.class);
            i.putExtra("isDriver", true);
            startActivity(i);
        });

        setupDriversCloseButton.setOnClickListener(v -> {
            // Stores when the banner was closed; updateSetupDriversBanner hides it for the rest of
            // that day.
            prefs.edit().putLong("SETUP_DRIVERS_FOOTER_CLOSED", System.currentTimeMillis()).apply();
            updateSetupDriversBanner();
        });

    }

    private void createVehiclesListener() {
        vehiclesListener = new RequestListener<VehiclesResponse>() {

            @Override
            public void onRequestSuccess(VehiclesResponse vehiclesResponse) {
                onVehiclesLoaded(vehiclesResponse);
            }

            public void onVehiclesLoaded(VehiclesResponse vehiclesResponse) {
                vehicles = vehiclesResponse.getVehicles();
                openDriverScreenIfSingleVehicle();

                showSetupPrompts();

                // A response carrying an error message counts as a failure: the error shows, the
                // spinner stops and LoadVehiclesRequest runs.
                if (!TextUtils.isEmpty(vehiclesResponse.getMeta().getError())) {
                    ViewAnimationUtils.show(errorText);
                    setRefreshing(false);
                    loadLocalVehicles();
                } else {
                    errorText.setVisibility(View.GONE);

                    // Counts this load's reverse-geocode lookups still running; adapters refresh when it
                    // returns to zero.
                    final AtomicInteger pending = new AtomicInteger(0);
                    // Groups are fetched only after a response without an error; on success
                    // LoadVehiclesRequest runs, and the step after it is what rebuilds the list.
                    spiceManager.execute(new GetGroupsRequest(), new RequestListener<GroupsResponse>() {

                        @Override
                        public void onRequestSuccess(GroupsResponse groupsResponse) {
                            onGroupsLoaded(groupsResponse);
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            // Without groups the list is not rebuilt; the error shows and the
                            // spinner stops.
                            ViewAnimationUtils.show(errorText);
                            setRefreshing(false);
                        }

                        public void onGroupsLoaded(GroupsResponse groupsResponse) {
                            loadLocalVehicles();
                        }
                    });

                    // Resolve missing addresses; adapters are refreshed once all lookups finish
                    for (final Vehicle vehicle : vehicles) {
                        // Only vehicles not in a trip, with no address and a location other than
                        // (0, 0), are looked up; a vehicle at (0, 0) or one that already has an
                        // address is skipped.
                        if (!vehicle.isInTrip()) {
                            LatLng loc = vehicle.getLocation();
                            if (TextUtils.isEmpty(vehicle.getAddress())
                                    && (loc.latitude != 0 || loc.longitude != 0)) {
                                // Counted before each request is sent. With three lookups the
                                // counter goes 3, 2, 1, 0 as results arrive, and the adapter is
                                // notified only on the last one, whether it succeeded or failed.
                                pending.incrementAndGet();
                                spiceManager.execute(new ReverseGeocodeRequest(loc, vehicle),
                                        new RequestListener<ReverseGeocodeResponse>() {

                                            @Override
                                            public void onRequestSuccess(ReverseGeocodeResponse reverseGeoResponse) {
                                                onLocationLoaded(reverseGeoResponse);
                                            }

                                            @Override
                                            public void onRequestFailure(SpiceException spiceException) {
                                                pending.decrementAndGet();
                                                updateAdapters();
                                            }

                                            public void onLocationLoaded(ReverseGeocodeResponse reverseGeocodeResponse) {
                                                vehicle.setAddress(reverseGeocodeResponse.getAddress());
                                                pending.decrementAndGet();
                                                updateAdapters();
                                            }

                                            private void updateAdapters() {
                                                // Notifies whichever adapter is attached, because
                                                // the view mode may have changed while lookups were
                                                // running.
                                                if (pending.get() == 0) {
                                                    if (recyclerView.getAdapter() instanceof GroupsAdapter) {
                                                        groupAdapter.notifyDataSetChanged();
                                                    } else {
                                                        vehicleAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }

                                        });
                            }
                        }
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // On a failed fetch LoadVehiclesRequest still runs, so the list can still fill.
                ViewAnimationUtils.show(errorText);
                ErrorHandler.handle(e, HomeActivity.this, "");
                loadLocalVehicles();
            }
        };
    }

    private void updateSetupDriversBanner() {
        // Drivers never see the banner.
        if (prefs.getString("role", "").equals("driver")) {
            return;
        }

        int devicesToSetupCount = DeviceUtils.countPendingSetups(vehicles);
        if (devicesToSetupCount == 0) {
            setupDriversView.setVisibility(View.GONE);
            // With nothing left to set up the close time is forgotten, so a device that needs
            // setup later shows the banner again at once.
            prefs.edit().remove("SETUP_DRIVERS_FOOTER_CLOSED").apply();
        } else {
            // Midnight of today, from the current time with hours, minutes and seconds set to
            // zero.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            Date todayStart = calendar.getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            Log.i("Date comparison", simpleDateFormat.format(todayStart));
            // Closed yesterday at 15:00, the timestamp is before today's midnight and the banner
            // shows again; closed today at 09:00, it stays hidden. A value of 0 means it was never
            // closed.
            long closeTimestamp = prefs.getLong("SETUP_DRIVERS_FOOTER_CLOSED", 0);
            // The banner stays hidden for the rest of the day once closed
            if (closeTimestamp == 0 || new Date(closeTimestamp).before(todayStart)) {
                setupDriversTitle.setText(getResources()
                        .getQuantityString(R.plurals.HomeActivity_driver_accounts_to_setup_count,
                                devicesToSetupCount,
                                devicesToSetupCount));
                setupDriversView.setVisibility(View.VISIBLE);
            } else {
                setupDriversView.setVisibility(View.GONE);
            }
        }
    }

    private void fetchVehicles() {

        setRefreshing(true);
        // Results go to the shared vehiclesListener, which continues the chain.
        spiceManager.execute(new GetVehiclesRequest(), vehiclesListener);
    }

    private void loadLocalVehicles() {
        spiceManager.execute(new LoadVehiclesRequest(), new RequestListener<VehiclesResponse>() {
            @Override
            public void onRequestSuccess(VehiclesResponse vehiclesResponse) {
                onVehiclesLoaded(vehiclesResponse);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                setRefreshing(false);
                // A failed vehicle load still goes on to the groups step, which rebuilds the list
                // from whatever vehicles are held.
                loadLocalGroups();
            }

            public void onVehiclesLoaded(VehiclesResponse vehiclesResponse) {
                // Cleared and refilled in place, so this list object keeps its identity.
                vehicles.clear();
                vehicles.addAll(vehiclesResponse.getVehicles());

                openDriverScreenIfSingleVehicle();


                showSetupPrompts();
                // The setup banner is refreshed only here, after LoadVehiclesRequest, not after
                // the remote response.
                updateSetupDriversBanner();
                loadLocalGroups();
            }
        });
    }

    private void loadLocalGroups() {
        spiceManager.execute(new LoadGroupsRequest(), new RequestListener<GroupsResponse>() {

            @Override
            public void onRequestSuccess(GroupsResponse groupsResponse) {
                onGroupsLoaded(groupsResponse);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failed group load stops the spinner but keeps the existing adapter.
                setRefreshing(false);
            }

            public void onGroupsLoaded(GroupsResponse response) {
                groups = response.getGroups();
                // Sorted by VehicleGroup's natural order before the adapters see them.
                Collections.sort(groups);

                // Last step of the chain: the filter gets the vehicles, the adapter is rebuilt for
                // the current view mode and the spinner stops.
                driverFilter.setVehicles(vehicles);
                setupAdapter();
                setRefreshing(false);
            }
        });
    }

    private void setupAdapter() {
        // Passes the current viewMode to buildAdapter, which builds the adapter. The
        // refresh is ending: the new adapter shows no spinner, and its search box starts empty, so
        // the query is cleared to match.
        refreshing = false;
        buildAdapter(viewMode);
        driverFilter.setQuery("");
    }

    /**
     * Mode 1 lists vehicles, and mode 2 groups them with a fresh inner VehicleAdapter; both carry
     * the current filter's title. Any other mode falls back to a vehicle list without a title. The
     * new adapter replaces the old one in recyclerView and in currentAdapter.
     */
    private void buildAdapter(int mode) {
        switch (mode) {
            case 1:
                vehicleAdapter = new VehicleAdapter(this, vehicles, groups, this, driverFilter.getFilterOption().getTitle(this));
                vehicleAdapter.setRefreshing(refreshing);
                currentAdapter = vehicleAdapter;
                recyclerView.setAdapter(vehicleAdapter);
                break;
            case 2:
                groupAdapter = new GroupsAdapter(this, new VehicleAdapter(this, this), recyclerView, vehicles, groups, this, driverFilter.getFilterOption().getTitle(this));
                groupAdapter.setRefreshing(refreshing);
                currentAdapter = groupAdapter;
                recyclerView.setAdapter(groupAdapter);
                break;
            default:
                vehicleAdapter = new VehicleAdapter(this, vehicles, groups, this);
                vehicleAdapter.setRefreshing(refreshing);
                currentAdapter = vehicleAdapter;
                recyclerView.setAdapter(vehicleAdapter);
                break;
        }

    }

    private void openDriverScreenIfSingleVehicle() {
        // Applies only to a driver with exactly one vehicle whose id equals the stored
        // "vehicle_id" (-1 when unset); that vehicle is selected and this screen is replaced by
        // DriverActivity, once: the reloads still running after finish() send the driver on no more.
        String role = prefs.getString("role", "");
        if (role.equals("driver") && !isFinishing()
                && vehicles.size() == 1
                && vehicles.get(0).getId() == prefs.getLong("vehicle_id", -1)) {

            // The vehicle is selected in the data service before DriverActivity opens with its id.
            dataServiceBinder.selectVehicle(vehicles.get(0).getId());
            Intent intent = new Intent(this, DriverActivity.class);
            intent.putExtra("_id", vehicles.get(0).getId());
            startActivity(intent);
            finish();
        }
    }

    private void showSetupPrompts() {
        // The first-sign-in dialog shows once, for owners and dispatchers with devices to set up;
        // the flag is cleared right after, so later loads skip it.
        if (DeviceUtils.hasDevicesToSetup(vehicles)) {
            String role = prefs.getString("role", "");
            if (prefs.getBoolean("first_sign_in", false)
                    && (role.equals("owner") || role.equals("dispatch"))) {
                FirstSignInDialog dialog = new FirstSignInDialog(vehicles);
                dialog.show(getSupportFragmentManager(), FirstSignInDialog.class.getSimpleName());

                prefs.edit()
                        .putBoolean("first_sign_in", false)
                        .apply();
            }
        }

        // Independently of the dialog, SetupDriversActivity opens whenever no driver is set up and
        // setup was not skipped, and this check runs after every successful vehicle load.
        if (!DeviceUtils.hasDriversSetUp(vehicles)
                && !DeviceUtils.isDriverSetupSkipped()) {
            startActivity(new Intent(this, SetupDriversActivity.class));
        }
    }

    @Override
    public void onUpButtonClicked() {
        Intent mapIntent = new Intent(this, DriversLocationsActivity.class);
        startActivity(mapIntent);
    }

    /**
     * Only drives the refresh layout's animation; adapter refresh flags are set separately.
     */
    private void setRefreshing(boolean refreshing) {
        if (refreshing) {
            this.refreshLayout.beginRefreshing();
        } else {
            this.refreshLayout.endRefreshing();
        }
    }

    @Override
    public void toggleFilterOptions() {
        // Both pickers share filterList: opening one swaps in its items and click listener, and if
        // either picker is open this call closes it.
        if (this.filterList.getVisibility() == View.GONE) {
            this.filterList.setAdapter(createFilterOptionsAdapter());
            this.filterList.setVisibility(View.VISIBLE);
            this.filterList.setOnItemClickListener(createFilterClickListener());
            this.filterList.requestFocus();
        } else {
            this.filterList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearchTextChanged(String query) {
        // Guarded because driverFilter exists only once onCreate has built it.
        if (driverFilter != null) {
            driverFilter.setQuery(query);
        }
    }

    @Override
    public void toggleViewModeOptions() {
        if (this.filterList.getVisibility() == View.GONE) {
            this.filterList.setAdapter(createViewModesAdapter());
            this.filterList.setVisibility(View.VISIBLE);
            this.filterList.setOnItemClickListener(createViewClickListener());
            this.filterList.requestFocus();
        } else {
            this.filterList.setVisibility(View.GONE);
        }
    }

    private ArrayAdapter<String> createFilterOptionsAdapter() {
        List<String> filters = new ArrayList<>();
        for (VehicleFilter.FilterOption option : VehicleFilter.FilterOption.values()) {
            filters.add(option.getTitle(this));
        }
        return new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, filters);
    }

    private ArrayAdapter<String> createViewModesAdapter() {
        List<String> viewModes = new ArrayList<>();
        viewModes.add(getString(R.string.HomeActivity_driver_groups));
        viewModes.add(getString(R.string.HomeActivity_driver_vehicles));
        return new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, viewModes);
    }

    // Positions are shifted by one because of the list header
    private AdapterView.OnItemClickListener createFilterClickListener() {
        return (parent, view, position, id) -> {
            // Position 1, the first item under the header, selects values()[0].
            VehicleFilter.FilterOption selectedOption = VehicleFilter.FilterOption.values()[position - 1];
            String selectedFilter = selectedOption.getTitle(this);
            if (currentAdapter != null) {
                if (currentAdapter instanceof VehicleAdapter) {
                    ((VehicleAdapter) currentAdapter).setFilterTitle(selectedFilter);
                } else {
                    ((GroupsAdapter) currentAdapter).setFilterTitle(selectedFilter);
                }
            }
            setTitle(getString(R.string.HomeActivity_driver_filter_by) + selectedFilter);
            // The query is cleared before the option changes, and buildAdapter then attaches a new
            // adapter whose title comes from the new option.
            driverFilter.setQuery("");
            driverFilter.setFilterOption(selectedOption);
            // A new adapter, so the header's search box is empty like the query.
            buildAdapter(viewMode);
            filterList.setVisibility(View.GONE);
        };
    }

    private AdapterView.OnItemClickListener createViewClickListener() {
        return (parent, view, position, id) -> {
            // The modes list puts groups first, so position 1 selects mode 2 and position 2
            // selects mode 1.
            if (position - 1 == 0) {
                Analytics.logEvent(this, "View by Groups selected");
                viewMode = 2;
            } else {
                Analytics.logEvent(this, "View by Vehicle selected");
                viewMode = 1;
            }
            buildAdapter(viewMode);
            // The rebuilt adapter starts with an empty search, so the filter's query is reset to
            // match.
            driverFilter.setQuery("");
            filterList.setVisibility(View.GONE);
        };
    }

}
