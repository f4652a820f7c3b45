/*
 * Shows a settings screen that reports whether Wi-Fi, Bluetooth, location, notifications, airplane
 * mode and trip tracking are on, each as a green or red status button, and lets the user change
 * some of them, a trip-deletion account setting and the app language. onCreate binds the views and
 * picks which sections and which Bluetooth button apply for the stored device type, then builds
 * the listeners. onResume rebuilds banners, refreshes the buttons, fetches server settings and
 * starts a one-second refresh loop that onPause stops. Button labels double as state:
 * isButtonEnabled compares a label with the enabled string that setButtonState writes. One shared
 * settingsListener handles both the settings fetch and every trip-deletion update.
 */
package com.obromex.ubi;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.requests.SettingsRequest;
import com.obromex.dd.networking.requests.TripDeletionRequest;
import com.obromex.dd.networking.responses.SettingsResponse;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.banners.NotificationBanner;
import com.obromex.ubi.customviews.DeviceManagerView;
import com.obromex.ubi.utils.Analytics;
import com.obromex.ubi.utils.DeviceUtils;
import com.obromex.ubi.utils.DialogUtils;
import com.obromex.ubi.utils.ErrorHandler;
import com.obromex.ubi.utils.LocationUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Uses prefs, spiceManager, drawerAdapter and the banner methods, which it inherits rather than
 * declares.
 */
public class SettingsIssuesActivity extends MainActivity {

    /**
     * Each status button shows either the enabled or the disabled string, and that label is the
     * only record of the state the click handlers read.
     */
    private Button btnTripTracking;
    private Button btnLocationServices;
    private Button btnBackgroundRefresh;
    private Button btnNotifications;
    private Button btnWifi;
    /**
     * Bound only by useRecommendedBluetoothButton or useMandatoryBluetoothButton, so it stays null
     * for obd and unknown device types; every use checks for null.
     */
    private Button btnBluetooth;

    /**
     * Created in setupListeners, so loadSettings and the toggle listener must not run before
     * onCreate has finished.
     */
    private RequestListener<SettingsResponse> settingsListener;
    /**
     * Last known value of the trip-deletion toggle; the change listener compares against it, so a
     * setChecked that matches it sends no request.
     */
    private boolean tripDeletionPref;
    private ToggleButton tripDeletionToggle;

    private LinearLayout llTripTracking;
    private LinearLayout llBluetoothMandatory;
    private LinearLayout llRecommendedSettings;
    private LinearLayout llWifi;
    private LinearLayout llDeviceLanguage;

    private DeviceManagerView deviceManagerView;
    /**
     * Both are created anew by startRefreshLoop on each resume, and onPause removes the pending
     * runnable.
     */
    private Runnable refreshRunnable;
    private Handler refreshHandler;
    private Spinner languageSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_issues);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_setting_issues));

        // Order matters: initViews binds the buttons (and picks btnBluetooth by device type),
        // and setupListeners then attaches click listeners to those same fields.
        initViews();
        setupListeners();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Banners are rebuilt on every resume; updateTripTrackingPrompt re-adds the trip tracking banner only
        // when tracking is still off.
        clearBanners();

        updateTripTrackingPrompt();

        refreshButtonStates();

        selectMenuItem(DrawerItem.APP_SETTINGS);
        Analytics.trackScreen(this, "Settings Screen");

        // The response reaches settingsListener, which sets the trip-deletion toggle from the
        // server value.
        loadSettings();

        startRefreshLoop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this the runnable would keep reposting itself every second after the screen is
        // hidden.
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    private void startRefreshLoop() {
        refreshHandler = new Handler();
        // Refreshes the settings state once per second while the screen is shown
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshButtonStates();
                deviceManagerView.refresh();
                // Reschedules itself, so after the first post it runs every 1000 ms until
                // removeCallbacks is called.
                refreshHandler.postDelayed(this, 1000);
            }
        };
        // post runs the first refresh at once instead of one second later.
        refreshHandler.post(refreshRunnable);
    }

    private void loadSettings() {
        SettingsRequest settingsRequest = new SettingsRequest();
        spiceManager.execute(settingsRequest, settingsListener);
    }

    private void initViews() {
        llDeviceLanguage = findViewById(R.id.device_language_qa);
        languageSpinner = findViewById(R.id.qa_device_language_spinner);
        setupLanguageSpinner();

        btnTripTracking = findViewById(R.id.btn_trip_tracking);
        btnLocationServices = findViewById(R.id.btn_location_services);
        btnBackgroundRefresh = findViewById(R.id.btn_background_refresh);
        btnNotifications = findViewById(R.id.btn_notifications);
        btnWifi = findViewById(R.id.btn_wifi);

        llTripTracking = findViewById(R.id.ll_trip_tracking);
        llBluetoothMandatory = findViewById(R.id.llbluetooth_mandatory);
        llRecommendedSettings = findViewById(R.id.ll_recommended_settings);
        llWifi = findViewById(R.id.llwifi);

        LinearLayout deviceInfoContainer = findViewById(R.id.device_info_container);
        TextView accSettingsTitle = findViewById(R.id.tv_acc_settings);
        LinearLayout accSettingsContainer = findViewById(R.id.container_acc_settings);
        tripDeletionToggle = findViewById(R.id.switchTripDeletion);

        tripDeletionToggle.destroyDrawingCache();
        tripDeletionToggle.setBackgroundResource(R.drawable.toggle_selector_bg);

        // The account section is shown only when both the stored trip_deletion flag and
        // DeviceUtils allow it; otherwise title and container are both hidden.
        if (prefs.getBoolean("trip_deletion", false) && DeviceUtils.isAccountSettingsAvailable()){
            accSettingsTitle.setVisibility(View.VISIBLE);
            accSettingsContainer.setVisibility(View.VISIBLE);
        } else {
            accSettingsTitle.setVisibility(View.GONE);
            accSettingsContainer.setVisibility(View.GONE);
        }

        // The toggle starts from the locally saved preference, and the server response may
        // overwrite it later.
        tripDeletionPref = prefs.getBoolean("trip_deletion_pref", false);
        tripDeletionToggle.setChecked(tripDeletionPref);

        // When account settings are unavailable no listener is attached, so toggling sends no
        // request and saves nothing.
        if (DeviceUtils.isAccountSettingsAvailable()) {
            tripDeletionToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Skips calls where the checked state already matches tripDeletionPref.
                if (tripDeletionPref != isChecked) {
                    tripDeletionPref = isChecked;
                    prefs.edit().putBoolean("trip_deletion_pref", tripDeletionPref).apply();
                    // Stays disabled until settingsListener reports success or failure, both of
                    // which re-enable it, so the user cannot start another change meanwhile.
                    tripDeletionToggle.setEnabled(false);
                    spiceManager.execute(new TripDeletionRequest(tripDeletionPref, 0), settingsListener);
                }
            });
        }

        deviceManagerView = findViewById(R.id.device_manager_view);
        // A stored id of 0 means no vehicle, and the view is given null.
        long vehicleId = UBIApplication.getPreferences().getLong("vehicle_id", 0);
        Vehicle vehicle = (vehicleId != 0) ? UBIApplication.getDataManager().getVehicle(vehicleId) : null;
        deviceManagerView.setVehicle(vehicle);

        // Any other or missing device type leaves every section visible and btnBluetooth null.
        switch (prefs.getString("deviceType", "")) {

            // Smartphones hide the mandatory Bluetooth row and use the recommended Bluetooth
            // button.
            case "smartphone":
                useRecommendedBluetoothButton();
                break;
            // obd hides both Bluetooth sections and the Wi-Fi row, so no Bluetooth button is
            // bound.
            case "obd":
                hideWifiSections();
                break;
            case "ble":
            case "ibeacon":
                useMandatoryBluetoothButton();
                break;

        }

        // Runs after the switch, so it hides these sections whatever the device type.
        if (!DeviceUtils.isDeviceManagementAvailable()) {
            hideAllSections();
            deviceInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Keys are language codes and values are each language's name in its own locale. The TreeMap
     * orders entries by code, the same order as the TreeSet from loadLanguageCodes.
     */
    private SortedMap<String, String> buildLanguageNames(final ArrayList<String> languages) {

        SortedMap<String, String> languagesSorted = new TreeMap<>();

        // Example: code fr gives Locale fr, whose own display name français is capitalized to
        // Français.
        for (String language : languages) {
            Locale currentLocale = new Locale(language);
            languagesSorted.put(language, org.apache.commons.lang3.StringUtils.capitalize(currentLocale.getDisplayLanguage(currentLocale)));
        }

        return languagesSorted;
    }

    /**
     * Values come out in key order, so position i in the returned list names the code at position
     * i of the sorted code list, which is what lets spinner positions map back to codes.
     */
    private ArrayList<String> languageDisplayNames(SortedMap<String, String> languages) {
        ArrayList<String> displayNames = new ArrayList<>();

        for (Map.Entry<String, String> entry : languages.entrySet()) {
            displayNames.add(entry.getValue());
        }
        return displayNames;
    }

    private void setupLanguageSpinner() {
        llDeviceLanguage.setVisibility(View.VISIBLE);

        // The TreeSet sorts and removes duplicate codes; the list copy gives indexes that match
        // spinner positions.
        final ArrayList<String> languageCodes = new ArrayList<>(loadLanguageCodes());
        final SortedMap<String, String> languageDisplayNames = buildLanguageNames(languageCodes);
        ArrayList<String> displayNames = languageDisplayNames(languageDisplayNames);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, displayNames);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        languageSpinner.setAdapter(spinnerArrayAdapter);

        // Selection order: the saved preferred language if it is listed, else en; with nothing
        // saved, the system locale's language if listed, else en. Example: a saved code missing
        // from the array falls back to en. Passing false to setSelection skips the animation.
        if (!prefs.getString("preferred_language", "").isEmpty()) {

            if (languageCodes.contains(prefs.getString("preferred_language", ""))) {
                languageSpinner.setSelection((languageCodes.indexOf(prefs.getString("preferred_language", ""))), false);
            } else {
                languageSpinner.setSelection((languageCodes.indexOf("en")), false);
            }
        } else {
            if (languageCodes.indexOf(getApplicationContext().getResources().getConfiguration().locale.getLanguage()) != -1) {
                languageSpinner.setSelection((languageCodes.indexOf(getApplicationContext().getResources().getConfiguration().locale.getLanguage())), false);
            } else {
                languageSpinner.setSelection((languageCodes.indexOf("en")), false);
            }
        }

        languageSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Picking the saved language, ignoring case, does nothing; any other pick asks for
                // confirmation first and only OK calls changeLanguage.
                if (!languageCodes.get(position).equalsIgnoreCase(prefs.getString("preferred_language", ""))) {


                    DialogUtils.showConfirmDialog(getSupportFragmentManager(),
                            (dialog, which) -> changeLanguage(languageCodes.get(position)),
                            (dialog, which) -> {

                                // Cancel puts the spinner back on the saved language, or on the
                                // system language when none is saved and it is listed; otherwise
                                // the new pick stays shown.
                                if (!prefs.getString("preferred_language", "").isEmpty()) {
                                    languageSpinner.setSelection((languageCodes.indexOf(prefs.getString("preferred_language", ""))), false);
                                } else {
                                    if (languageCodes.indexOf(getApplicationContext().getResources().getConfiguration().locale.getLanguage()) != -1) {
                                        languageSpinner.setSelection((languageCodes.indexOf(getApplicationContext().getResources().getConfiguration().locale.getLanguage())), false);
                                    }
                                }
                                dialog.dismiss();
                            }, getString(R.string.qa_device_language_setting), getString(R.string.OK), getString(R.string.cancel), SettingsIssuesActivity.this, String.format(getString(R.string.qa_device_language_confirm), languageDisplayNames.get(languageCodes.get(position))));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    private void changeLanguage(String language) {
        // Calling with the current language, ignoring case, does nothing.
        if (!language.equalsIgnoreCase(prefs.getString("preferred_language", ""))) {
            Locale locale = new Locale(language);
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            // Updates the resource configuration and the default Locale so strings and formatting
            // use the new language.
            config.locale = locale;
            resources.updateConfiguration(config, dm);
            Locale.setDefault(locale);
            prefs.edit().putString("preferred_language", language).apply();
            // Finishes with RESULT_OK, then asks UBIApplication to restart the app.
            setResult(RESULT_OK, null);
            finish();
            UBIApplication.restartApp();
        }
    }

    private SortedSet<String> loadLanguageCodes() {
        // The codes come from the languages string array resource.
        return new TreeSet<>(Arrays.asList(getResources().getStringArray(R.array.languages)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 3900 refresh the drawer and hide the tracking row once tracking
        // is on; every other result goes to the superclass.
        if (requestCode == 3900) {
            drawerAdapter.notifyDataSetChanged();
            if (isTrackingOn()) {
                hideTripTracking();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setupListeners() {

        settingsListener = new RequestListener<SettingsResponse>() {

            @Override
            public void onRequestSuccess(SettingsResponse settingsResponse) {
                handleSettingsResponse(settingsResponse);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Re-enables the toggle so the user can try again; its checked state stays as the
                // user left it.
                tripDeletionToggle.setEnabled(true);
                ErrorHandler.handle(spiceException, SettingsIssuesActivity.this, "");
            }

            public void handleSettingsResponse(SettingsResponse settingsResponse){
                tripDeletionToggle.setEnabled(true);

                // An empty error message counts as success, and the toggle then follows the
                // server's tripDeletionEnabled value; otherwise the message is shown in a toast
                // and the toggle is left as is.
                if (TextUtils.isEmpty(settingsResponse.getStatus().getErrorMessage())) {
                    tripDeletionToggle.setChecked(settingsResponse.getData().getSettings().isTripDeletionEnabled());
                } else {
                    Toast.makeText(SettingsIssuesActivity.this, settingsResponse.getStatus().getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // DeviceUtils handles the change; its callback refreshes the drawer and hides the tracking
        // row once tracking is on.
        btnTripTracking.setOnClickListener(view -> DeviceUtils.toggleTracking(getSupportFragmentManager(), this, (observable, data) -> {
            drawerAdapter.notifyDataSetChanged();
            if (isTrackingOn()) {
                hideTripTracking();
            }
        }));
        // Notifications and background refresh buttons only show a toast and change no setting.
        btnNotifications.setOnClickListener(view -> {
            if (isButtonEnabled(btnNotifications)) {
                Toast.makeText(this, getString(R.string.inability_to_turn_off_notifications_message), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.inability_to_turn_on_notifications_message), Toast.LENGTH_SHORT).show();
            }
        });
        if (btnWifi != null) {
            btnWifi.setOnClickListener(view -> {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Reads the state from the label, then sets the new label at once instead of
                // waiting for the next refresh tick.
                if (isButtonEnabled(btnWifi)){
                    wm.setWifiEnabled(false);
                    setButtonState(btnWifi, false);
                }else {
                    wm.setWifiEnabled(true);
                    setButtonState(btnWifi, true);
                }
            });
        }


        if (btnBluetooth != null) {
            btnBluetooth.setOnClickListener(view -> {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();;
                // On a device without a Bluetooth adapter the click does nothing.
                if (bluetoothAdapter != null) {
                    if (isButtonEnabled(btnBluetooth)){
                        bluetoothAdapter.disable();
                        setButtonState(btnBluetooth, false);
                    }else {
                        bluetoothAdapter.enable();
                        setButtonState(btnBluetooth, true);
                    }
                }
            });
        }
        btnBackgroundRefresh.setOnClickListener(view -> {
            if (isButtonEnabled(btnBackgroundRefresh)) {
                Toast.makeText(this, getResources().getString(R.string.inability_to_turn_off_background_refresh_message), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.turn_off_airplane_mode_message), Toast.LENGTH_SHORT).show();
            }
        });
        // Location can only be turned on, by opening the system location settings; when it is on,
        // a toast says it cannot be turned off here.
        btnLocationServices.setOnClickListener(view -> {
            if (isButtonEnabled(btnLocationServices)) {
                Toast.makeText(this, getResources().getString(R.string.inability_to_turn_off_location_message), Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
    }

    @Override
    protected void handleAppBroadcast(Intent intent) {
        super.handleAppBroadcast(intent);
        // Tracking, location-provider and Bluetooth state broadcasts refresh the buttons at once
        // instead of waiting for the next loop tick.
        switch (intent.getAction()) {
            case "com.obromex.tracking.state":
            case LocationManager.PROVIDERS_CHANGED_ACTION:
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                refreshButtonStates();
                break;
        }
    }

    /**
     * Left empty, so calls on this screen, including the one from hideTripTracking, do nothing.
     */
    @Override
    protected void updateSettingsBanner(boolean manual){
    }

    /**
     * Each button mirrors the live system state; background refresh shows enabled when airplane
     * mode is off.
     */
    private void refreshButtonStates() {
        if (btnWifi != null) {
            setButtonState(btnWifi, isWifiEnabled());
        }
        if (btnBluetooth != null) {
            setButtonState(btnBluetooth, isBluetoothEnabled());
        }
        setButtonState(btnLocationServices, isLocationEnabled(this));
        setButtonState(btnNotifications, areNotificationsEnabled());
        setButtonState(btnBackgroundRefresh, isAirplaneModeOff());
        setButtonState(btnTripTracking, isTrackingOn());
    }

    void updateTripTrackingPrompt() {
        if (!isTrackingOn()) {
            showTripTrackingPrompt();
        } else {
            hideTripTracking();
        }
    }

    private boolean isWifiEnabled() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return (wm.isWifiEnabled());
    }

    private boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * From KitKat on, reads LOCATION_MODE, counting any mode but off as on and a missing setting
     * as off; older versions count location as on when any provider is allowed.
     */
    private boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    private boolean isAirplaneModeOff(){
        return !LocationUtils.isAirplaneModeOn(getApplicationContext());
    }

    /**
     * True only when the label equals the enabled string exactly, so it depends on setButtonState
     * having run for that button.
     */
    private boolean isButtonEnabled(Button button) {
        return button.getText().toString().equals(getString(R.string.SettingsIssues_enabled_text));
    }

    private boolean isTrackingOn() {
        return DeviceUtils.isTrackingOn(this);
    }

    private boolean areNotificationsEnabled() {
        return DeviceUtils.areNotificationsEnabled(this);
    }

    private void setButtonState(Button btn, boolean enabled) {
        if (enabled) {
            btn.setText(R.string.SettingsIssues_enabled_text);
            btn.setTextColor(ContextCompat.getColor(this, R.color.green));
        } else {
            btn.setText(R.string.SettingsIssues_disabled_text);
            btn.setTextColor(ContextCompat.getColor(this, R.color.red));
        }
    }

    /**
     * Hides the mandatory Bluetooth row and binds the recommended Bluetooth button.
     */
    private void useRecommendedBluetoothButton() {
        llBluetoothMandatory.setVisibility(View.GONE);
        btnBluetooth = findViewById(R.id.btn_bluetooth_recommended);
    }

    private void useMandatoryBluetoothButton() {
        llRecommendedSettings.setVisibility(View.GONE);
        btnBluetooth = findViewById(R.id.btn_bluetooth_mandatory);
    }

    /**
     * Hides both Bluetooth sections as well as Wi-Fi.
     */
    private void hideWifiSections() {
        llBluetoothMandatory.setVisibility(View.GONE);
        llRecommendedSettings.setVisibility(View.GONE);
        llWifi.setVisibility(View.GONE);
    }

    private void hideAllSections() {
        llBluetoothMandatory.setVisibility(View.GONE);
        llRecommendedSettings.setVisibility(View.GONE);
        llWifi.setVisibility(View.GONE);
        llTripTracking.setVisibility(View.GONE);
    }

    /**
     * Adds a red banner and shows the trip tracking row.
     */
    private void showTripTrackingPrompt() {
        addBanner(new NotificationBanner(R.color.btn_red_dark_red, getResources().getString(R.string.enable_trip_tracking_message), null));
        llTripTracking.setVisibility(View.VISIBLE);
    }

    /**
     * Clears every banner, not only the tracking one, then calls the empty updateSettingsBanner.
     */
    private void hideTripTracking() {

        clearBanners();
        updateSettingsBanner(false);

        llTripTracking.setVisibility(View.GONE);
    }
}
