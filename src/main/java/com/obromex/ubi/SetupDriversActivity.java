/*
 * Shows the setup tasks still pending: an optional dismissible header, an account-activation row,
 * and one row for each device type whose vehicles still need setup. Each resume starts a
 * pull-to-refresh that fetches users and vehicles in parallel. Once both arrive, vehicles are
 * grouped by device type and updateSetupItems reconciles setupItems, which SetupItemAdapter
 * renders by position. A vehicle-update broadcast received while resumed rebuilds from the data
 * manager's vehicles with no network call. Back leaves the screen only when setup is complete or
 * DeviceUtils allows it, and otherwise goes to the home screen.
 */
package com.obromex.ubi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.requests.GetUsersRequest;
import com.obromex.dd.networking.requests.ResendActivationRequest;
import com.obromex.dd.networking.requests.GetVehiclesRequest;
import com.obromex.dd.networking.responses.UsersResponse;
import com.obromex.dd.networking.responses.VehiclesResponse;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.ObdDeviceAdapter;
import com.obromex.ubi.adapters.holders.ActivateAccountViewHolder;
import com.obromex.ubi.adapters.holders.HeaderViewHolder;
import com.obromex.ubi.adapters.holders.SetupItemViewHolder;
import com.obromex.ubi.customviews.BGARefreshLayoutWithHolder;
import com.obromex.ubi.utils.DeviceUtils;
import com.obromex.ubi.utils.DialogUtils;
import com.obromex.ubi.utils.ErrorHandler;
import com.obromex.ubi.utils.ViewAnimationUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetupDriversActivity extends MainActivity {
    /**
     * Render order is insertion order. Each add is guarded by a contains check, so no type appears
     * twice.
     */
    private List<SetupItemType> setupItems;
    /**
     * Reads setupItems and the count fields of the enclosing activity directly; after a change the
     * list is shown again through notifyDataSetChanged.
     */
    private SetupItemAdapter adapter;

    private BGARefreshLayoutWithHolder refreshLayout;
    private BroadcastReceiver vehicleUpdateReceiver;

    /**
     * Replaced from the data manager on create and on broadcasts, and from the vehicles response
     * after each successful load. Back-button visibility, back handling and the header count all
     * read it.
     */
    private List<Vehicle> vehicles;

    /**
     * True while the activation row is listed. It keeps the empty-state view hidden when
     * activation is the only pending task.
     */
    private boolean activateAccountShown;
    /**
     * Last row counts per device type. onResume zeroes them, so the next updateSetupItems treats any
     * non-empty group as changed and adds its row again.
     */
    private int smartphoneCount = 0, ibeaconCount = 0, obdCount = 0, bleCount = 0;

    private TextView noSetupTasksView;

    /**
     * Rebuilt whole on each rebuildSetupItems. The OBD row also reads its obd list to fill the
     * nested device list.
     */
    private Map<String, List<Vehicle>> vehiclesByDeviceType = new HashMap<>();

    /**
     * Set while a users and vehicles reload is in flight; pull to refresh starts no new reload
     * until rebuildIfLoaded, or a failed or empty load, clears it.
     */
    private boolean loadingDrivers = false;
    /**
     * Both are reset at the start of each load. rebuildIfLoaded rebuilds only when both are true.
     */
    private boolean driversLoaded = false, vehiclesLoaded = false;

    /**
     * Declaration order has no effect on the screen; rows appear in the order updateSetupItems
     * adds them.
     */
    private enum SetupItemType {
        HEADER, ACTIVATE_ACCOUNT, SMARTPHONES, IBECON, ZEPHYR_BLE, OBD
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setup_drivers);
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.setup_drivers_header_title));

        // Build UI
        noSetupTasksView = findViewById(R.id.no_setup_tasks);
        refreshLayout = findViewById(R.id.refresh);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        setupItems = new ArrayList<>();

        // Must be non-null: rebuildSetupItems iterates it straight away.
        vehicles = dataManager.getVehicles();

        // The back button shows only once every vehicle reports setup complete.
        updateBackButton();

        // The adapter must exist before rebuildSetupItems, because updateSetupItems calls
        // notifyDataSetChanged on it.
        adapter = new SetupItemAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        rebuildSetupItems();

        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                // The guard keeps a second pull from starting a parallel load while both flags are
                // being waited on.
                if (!loadingDrivers) loadUsersAndVehicles();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Load-more is not supported. Any active refresh is ended, and false is returned
                // so no load-more begins.
                if (SetupDriversActivity.this.refreshLayout.isRefreshing()) {
                    SetupDriversActivity.this.refreshLayout.endRefreshing();
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        smartphoneCount = 0;
        ibeaconCount = 0;
        obdCount = 0;
        bleCount = 0;

        // Starting the refresh calls the delegate, which starts loadUsersAndVehicles unless a load
        // is already running.
        refreshLayout.beginRefreshing();

        // A new receiver is made on every resume and unregistered in onPause, so at most one is
        // registered at a time.
        vehicleUpdateReceiver = new VehicleUpdateReceiver();
        // The action string must match the one the sender broadcasts, or vehicle updates are never
        // seen here.
        super.registerReceiver(vehicleUpdateReceiver, new IntentFilter("com.obromex.updateVehicles"));

        selectMenuItem(DrawerItem.SETUP_DRIVER);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(vehicleUpdateReceiver);
    }

    class VehicleUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the cached vehicles. Neither loaded flag changes and the refresh state is left
            // as it is.
            vehicles = dataManager.getVehicles();
            rebuildSetupItems();
        }
    }

    private void rebuildSetupItems() {
        vehiclesByDeviceType = groupByDeviceType(vehicles);
        updateSetupItems();
    }

    /**
     * Starts the users and vehicles requests together. Either may finish first; rebuildIfLoaded
     * rebuilds only after both have set their flag.
     */
    private void loadUsersAndVehicles() {
        // Set before beginRefreshing: if that call reaches the delegate, the guard there sees a
        // load in flight and does not start a second one.
        loadingDrivers = true;

        if (!refreshLayout.isRefreshing()) {
            refreshLayout.beginRefreshing();
        }
        // Clearing both flags makes rebuildIfLoaded wait for this round's two responses, not stale
        // ones.
        vehiclesLoaded = driversLoaded = false;

        // send request
        spiceManager.execute(new GetUsersRequest(0, 0, null, null), new RequestListener<UsersResponse>() {
            @Override
            public void onRequestSuccess(final UsersResponse usersResponse) {
                handleUsers(usersResponse);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // After a users failure driversLoaded stays false. A vehicles response that
                // arrives later still updates vehicles and the back button, but this round never
                // rebuilds the rows.
                ErrorHandler.handle(spiceException, SetupDriversActivity.this, "");
                loadingDrivers = false;
                if (refreshLayout.isRefreshing()) refreshLayout.endRefreshing();
            }

            public void handleUsers(final UsersResponse usersResponse) {
                // The user list is only a load signal here. A null response or list shows the
                // toast and ends the refresh with driversLoaded false, so this round never rebuilds.
                if (usersResponse != null && usersResponse.getUsers() != null) {
                    driversLoaded = true;
                    rebuildIfLoaded();
                } else {
                    Toast.makeText(SetupDriversActivity.this, getResources().getString(R.string.setup_drivers_cant_load_users), Toast.LENGTH_SHORT)
                            .show();
                    loadingDrivers = false;
                    if (refreshLayout.isRefreshing()) refreshLayout.endRefreshing();
                }
            }
        });


        // send request
        final RequestListener<VehiclesResponse> vehiclesRequestListener = new RequestListener<VehiclesResponse>() {

            @Override
            public void onRequestSuccess(final VehiclesResponse vehiclesResponse) {
                handleVehicles(vehiclesResponse);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                ErrorHandler.handle(spiceException, SetupDriversActivity.this, "");
                loadingDrivers = false;
                if (refreshLayout.isRefreshing()) refreshLayout.endRefreshing();
            }

            public void handleVehicles(final VehiclesResponse vehiclesResponse) {
                // The vehicles flag and list are set even when the users request failed, so the
                // back button can update without a row rebuild.
                vehiclesLoaded = true;
                vehicles = vehiclesResponse.getVehicles();
                rebuildIfLoaded();
                // Runs after the rebuild so the back button reflects the vehicle list just
                // received.
                updateBackButton();
            }
        };
        spiceManager.execute(new GetVehiclesRequest(), vehiclesRequestListener);
    }

    private void updateBackButton() {
        // Visible only when every vehicle reports setup complete, which matches the first test in
        // onBackPressed.
        setBackButtonVisible(DeviceUtils.isSetupComplete(vehicles));
    }

    /**
     * Groups only vehicles that still need setup; each device type with a row has a key, so a type
     * whose vehicles are all set up has an empty list. Example: smartphone incomplete, obd complete,
     * obd incomplete gives {smartphone: 1 vehicle, obd: 1 vehicle, ibeacon: none, ble: none}.
     */
    private Map<String, List<Vehicle>> groupByDeviceType(List<Vehicle> all) {
        Map<String, List<Vehicle>> result = new HashMap<>();
        // Pre-seeding all four keys lets each type block in updateSetupItems find its key and
        // remove the row once the group empties.
        for (String type : new String[]{"smartphone", "ibeacon", "ble", "obd"}) result.put(type, new ArrayList<>());

        for (Vehicle v : all) {
            if (!v.isSetupComplete()) {
                String type = v.getDeviceType();
                // A device type outside the four seeded ones gets its own list. It is grouped, but
                // no row reads it.
                List<Vehicle> vehicles = result.get(type);
                if (vehicles == null) {
                    vehicles = new ArrayList<>();
                }
                vehicles.add(v);
                result.put(type, vehicles);
            }
        }

        return result;
    }

    /**
     * Reconciles setupItems with the current groups and account status. Each type row is added
     * when its group size differs from the stored count, and the count is updated; an empty group
     * removes the row. Example: after onResume smartphoneCount is 0; a group of 2 adds the row and
     * stores 2.
     */
    private void updateSetupItems() {
        // Running the header step first puts HEADER at index 0 when it is not closed, and the
        // activation insert relies on that.
        addHeaderIfOpen();

        // The activation row needs both DeviceUtils' permission and the stored status to equal
        // "awaiting_for_confirmation".
        if (DeviceUtils.canActivateAccount() && UBIApplication.getPreferences().getString("status", "").equals("awaiting_for_confirmation")) {
            if (!setupItems.contains(SetupItemType.ACTIVATE_ACCOUNT)) {
                activateAccountShown = true;
                if(!prefs.getBoolean("SetupDriversActivty_header_closed", false)) {
                    // addHeaderIfOpen has just run, so when the header is not closed it sits at
                    // index 0 and index 1 is valid.
                    setupItems.add(1, SetupItemType.ACTIVATE_ACCOUNT);
                } else {
                    // With the header closed the row is appended, so it can land after type rows
                    // that are already listed.
                    setupItems.add(SetupItemType.ACTIVATE_ACCOUNT);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            // The row is removed only when the status has changed. If canActivateAccount turns
            // false while the status is still awaiting, the row stays.
            if (setupItems.contains(SetupItemType.ACTIVATE_ACCOUNT)
                    && !UBIApplication.getPreferences().getString("status", "").equals("awaiting_for_confirmation")) {
                activateAccountShown = false;
                setupItems.remove(SetupItemType.ACTIVATE_ACCOUNT);
                adapter.notifyDataSetChanged();
            }
        }

        // check vehicle types
        if (vehiclesByDeviceType.containsKey("smartphone")) {
            int count = vehiclesByDeviceType.get("smartphone").size();

            // When the count changes and the row is already present, only the stored count
            // updates. Example: stored 2, group 3 gives stored 3, no add, and the rebound row
            // shows 3.
            if (count != smartphoneCount && count > 0) {
                smartphoneCount = count;
                if (!setupItems.contains(SetupItemType.SMARTPHONES)) {
                    setupItems.add(SetupItemType.SMARTPHONES);
                }
            } else {
                // Reached for an unchanged non-zero count and for zero. Example: stored 2, group 0
                // gives stored 0 and removes the row.
                smartphoneCount = count;

                if (smartphoneCount == 0 && setupItems.contains(SetupItemType.SMARTPHONES)) {
                    setupItems.remove(SetupItemType.SMARTPHONES);
                }
            }

            // Notifies even when nothing changed, so the bound count text always matches the
            // stored count.
            adapter.notifyDataSetChanged();
        }

        if (vehiclesByDeviceType.containsKey("ibeacon")) {
            int count = vehiclesByDeviceType.get("ibeacon").size();

            if (count != ibeaconCount && count > 0) {
                ibeaconCount = count;

                if (!setupItems.contains(SetupItemType.IBECON)) {
                    setupItems.add(SetupItemType.IBECON);
                }
            } else {
                ibeaconCount = count;
                if (ibeaconCount == 0 && setupItems.contains(SetupItemType.IBECON)) {
                    setupItems.remove(SetupItemType.IBECON);
                }
            }

            adapter.notifyDataSetChanged();
        }

        if (vehiclesByDeviceType.containsKey("ble")) {
            int count = vehiclesByDeviceType.get("ble").size();
            if (count != bleCount && count > 0) {
                bleCount = count;

                if (!setupItems.contains(SetupItemType.ZEPHYR_BLE)) {
                    setupItems.add(SetupItemType.ZEPHYR_BLE);
                }
            } else {
                bleCount = count;
                if (bleCount == 0 && setupItems.contains(SetupItemType.ZEPHYR_BLE)) {
                    setupItems.remove(SetupItemType.ZEPHYR_BLE);
                }
            }

            adapter.notifyDataSetChanged();
        }

        if (vehiclesByDeviceType.containsKey("obd")) {
            int count = vehiclesByDeviceType.get("obd").size();
            if (count != obdCount && count > 0) {
                obdCount = count;

                if (!setupItems.contains(SetupItemType.OBD)) {
                    setupItems.add(SetupItemType.OBD);
                }
            } else {
                obdCount = count;
                if (obdCount == 0 && setupItems.contains(SetupItemType.OBD)) {
                    setupItems.remove(SetupItemType.OBD);
                }
            }

            adapter.notifyDataSetChanged();
        }

        // Nothing to do: all rows, including the header, are dropped. addHeaderIfOpen then adds the
        // header back unless it was closed, and the empty-state text is shown.
        if (smartphoneCount <= 0 && ibeaconCount <= 0 && obdCount <= 0 && bleCount <= 0 && !activateAccountShown) {
            // The clear also drops HEADER, which is why addHeaderIfOpen has to run again right
            // after.
            setupItems.clear();
            addHeaderIfOpen();
            noSetupTasksView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            noSetupTasksView.setVisibility(View.GONE);
        }

        refreshMenu();
    }

    private void addHeaderIfOpen() {
        // This key spelling is shared with updateSetupItems and bindHeader; all three must match.
        if (!prefs.getBoolean("SetupDriversActivty_header_closed", false)) {
            if (!setupItems.contains(SetupItemType.HEADER)) {
                setupItems.add(SetupItemType.HEADER);
            }
        }
    }

    private void rebuildIfLoaded() {
        // Rebuild only once both users and vehicles have been loaded
        if (vehiclesLoaded && driversLoaded) {
            // loadingDrivers is cleared only here or in the failure and empty-users paths. Until
            // then, pulls to refresh are ignored.
            loadingDrivers = false;
            rebuildSetupItems();
            if (refreshLayout.isRefreshing()) refreshLayout.endRefreshing();
        }
    }

    @Override
    public void onUpButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Without complete setup or DeviceUtils' permission, back does not finish this activity.
        // It opens the home screen and leaves this screen in its task.
        if (DeviceUtils.isSetupComplete(vehicles) || DeviceUtils.canNavigateBack()) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // The home activity belongs to another task, so starting it from here needs NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private class SetupItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Shared across all bindings, not kept per holder, so the OBD row keeps its expanded state
         * through notifyDataSetChanged rebinds.
         */
        private boolean obdExpanded = false;

        @Override
        public int getItemViewType(int position) {
            // Type 1 gives OBD its own holders, which carry the nested OBD layout. SMARTPHONES,
            // IBECON and ZEPHYR_BLE share type -1, so their holders are recycled among those
            // three.
            switch (setupItems.get(position)) {
                case OBD:
                    return 1;
                case HEADER:
                    return 2;
                case ACTIVATE_ACCOUNT:
                    return 3;
                default:
                    return -1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 2) {
                return new HeaderViewHolder(LayoutInflater.from(SetupDriversActivity.this)
                        .inflate(R.layout.item_instructions_header, parent, false));
            } else if (viewType == 3) {
                return new ActivateAccountViewHolder(LayoutInflater.from(SetupDriversActivity.this)
                        .inflate(R.layout.item_big_numbered_activate_account, parent, false));
            } else {
                SetupItemViewHolder holder = new SetupItemViewHolder(LayoutInflater.from(SetupDriversActivity.this)
                        .inflate(R.layout.item_big_numbered_arrow, parent, false));
                // The OBD layout is inflated once, when the holder is created. Because OBD has its
                // own view type, only OBD rows reuse these holders.
                if (viewType == 1) {
                    holder.expandableContainer.addView(LayoutInflater.from(SetupDriversActivity.this)
                            .inflate(R.layout.obd_setup_layout, holder.expandableContainer, false));
                }
                return holder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SetupItemViewHolder) {
                bindSetupItem((SetupItemViewHolder) holder, position);
            } else if (holder instanceof HeaderViewHolder) {
                bindHeader((HeaderViewHolder) holder);
            } else if (holder instanceof ActivateAccountViewHolder) {
                bindActivateAccount((ActivateAccountViewHolder) holder);
            }
        }

        void bindHeader(HeaderViewHolder holder) {
            // The pending-setup count is used both to pick the plural form and as its format
            // argument. Example: 1 picks the singular form showing 1.
            holder.title.setText(getResources().getQuantityString(R.plurals.items_to_complete,
                    DeviceUtils.countPendingSetups(vehicles),
                    DeviceUtils.countPendingSetups(vehicles)));
            holder.subtitle.setVisibility(View.GONE);

            // The flag is persisted, but the row is only collapsed. HEADER stays in setupItems
            // until a later clear, after which addHeaderIfOpen leaves it out.
            holder.closeButton.setOnClickListener(v -> {
                prefs.edit()
                        .putBoolean("SetupDriversActivty_header_closed", true)
                        .apply();
                ViewAnimationUtils.collapse(holder.container);
            });
        }

        void bindActivateAccount(ActivateAccountViewHolder holder) {
            holder.title.setText(SetupDriversActivity.this.getString(R.string.activate_account_text));
            holder.description.setText(getString(R.string.check_email_text));
            // The activation row always shows step number 1.
            holder.number.setText(String.valueOf(1));
            holder.resendButton.setOnClickListener(view -> {
                spiceManager.execute(new ResendActivationRequest(),
                        new RequestListener<Boolean>() {
                            @Override
                            public void onRequestSuccess(final Boolean isSuccess) {
                                handleResendResult(isSuccess);
                            }

                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                ErrorHandler.handle(spiceException, SetupDriversActivity.this, "");
                            }

                            public void handleResendResult(final Boolean isSuccess) {
                                // A false result does nothing. A true result starts a fresh users
                                // and vehicles load, then shows the check-email dialog.
                                if (isSuccess) {
                                    loadUsersAndVehicles();
                                    DialogUtils.showMessageDialog(getSupportFragmentManager(), getString(R.string.success),
                                            getString(R.string.addDevice_check_email) + " " + getString(R.string.addDevice_check_email_to_confirm),
                                            SetupDriversActivity.this);
                                }
                            }
                        });
            });
        }

        /**
         * Rows show the counts stored by the last updateSetupItems run, not a fresh count.
         */
        void bindSetupItem(SetupItemViewHolder holder, int position) {
            Resources res = getResources();

            switch (setupItems.get(position)) {
                case SMARTPHONES:
                    holder.title.setText(SetupDriversActivity.this.getResources().getString(R.string.device_type_smartphone));
                    holder.description.setText(res.getQuantityString(R.plurals.driver_to_invite,
                            smartphoneCount, smartphoneCount));
                    holder.number.setText(String.valueOf(smartphoneCount));
                    // Type -1 holders are shared by three row types, so each bind resets the
                    // container and replaces the click listener.
                    holder.expandableContainer.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(view -> {
                        Intent intent = new Intent(SetupDriversActivity.this, SetupDriverActivity.class);
                        // The DEVICE_TYPE values match the grouping keys. SetupDriverActivity
                        // passes the value on to AssignVehicleDriverFragment.
                        intent.putExtra("DEVICE_TYPE", "smartphone");
                        startActivity(intent);
                    });
                    break;
                case IBECON:
                    holder.title.setText(SetupDriversActivity.this.getResources().getString(R.string.beacon));
                    holder.description.setText(res.getQuantityString(R.plurals.driver_to_invite,
                            ibeaconCount, ibeaconCount));
                    holder.number.setText(String.valueOf(ibeaconCount));
                    holder.expandableContainer.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(view -> {
                        Intent intent = new Intent(SetupDriversActivity.this, SetupDriverActivity.class);
                        intent.putExtra("DEVICE_TYPE", "ibeacon");
                        startActivity(intent);
                    });
                    break;
                case ZEPHYR_BLE:
                    holder.title.setText(SetupDriversActivity.this.getResources().getString(R.string.zephyr_ble));
                    holder.description.setText(res.getQuantityString(R.plurals.driver_to_invite,
                            bleCount, bleCount));
                    holder.number.setText(String.valueOf(bleCount));
                    holder.expandableContainer.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(view -> {
                        Intent intent = new Intent(SetupDriversActivity.this, SetupDriverActivity.class);
                        intent.putExtra("DEVICE_TYPE", "ble");
                        startActivity(intent);
                    });
                    break;
                case OBD:
                    holder.title.setText(SetupDriversActivity.this.getResources().getString(R.string.vehicle_tracking_device));
                    holder.description.setText(res.getQuantityString(R.plurals.installs_needed,
                            obdCount, obdCount));
                    holder.number.setText(String.valueOf(obdCount));
                    // Restores the shared expanded state whenever an OBD holder is bound again.
                    holder.expandableContainer.setVisibility(obdExpanded ? View.VISIBLE : View.GONE);
                    holder.itemView.setOnClickListener(view -> {
                        // Each expand builds a new nested adapter from the obd group as it is at
                        // click time.
                        if (!obdExpanded) {
                            holder.expandableContainer.setVisibility(View.VISIBLE);
                            RecyclerView recyclerView = holder.expandableContainer.findViewById(R.id.recyclerView);
                            recyclerView.setLayoutManager(new LinearLayoutManager(SetupDriversActivity.this));

                            ObdDeviceAdapter obdAdapter = new ObdDeviceAdapter(vehiclesByDeviceType.get("obd"), SetupDriversActivity.this);
                            // One row's height. Example: 3 vehicles
                            // with a height of 120 give a list height of 360.
                            int itemHeight = obdAdapter.getItemHeight();

                            // Size the nested list so that all of its rows are shown
                            recyclerView.getLayoutParams().height = obdAdapter.getItemCount() * itemHeight;
                            recyclerView.setAdapter(obdAdapter);
                        } else {
                            holder.expandableContainer.setVisibility(View.GONE);
                        }

                        // Flipped after either branch, so the next click does the opposite.
                        obdExpanded = !obdExpanded;
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The row count is the size of setupItems, the same list getItemViewType and
            // bindSetupItem index by position.
            return setupItems.size();
        }
    }
}
