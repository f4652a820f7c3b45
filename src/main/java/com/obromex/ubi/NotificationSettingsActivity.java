/*
 * Shows and edits per-driver notification settings for two setting groups, emails and reports and
 * mobile notifications, plus a driving summary frequency. onCreate builds two list adapters and
 * one check row per NotificationSetting, then starts the settings load chain and a separate user
 * load. The reload chain fills three shared lists and then calls showSettings, which derives
 * currentSettings and redraws the adapters and rows. Every edit (a group toggle, a member toggle
 * or a row tap) copies currentSettings, changes one group or setting and sends it for a list of
 * driver ids. The frequency spinner gets its stored value from the user load and submits each
 * later selection straight away.
 */
package com.obromex.ubi;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obromex.dd.data.requests.DriverListRequest;
import com.obromex.dd.data.requests.VehicleGroupsRequest;
import com.obromex.dd.data.requests.VehicleListRequest;
import com.obromex.dd.networking.model.Driver;
import com.obromex.dd.networking.model.SummaryFrequency;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.dd.networking.model.VehicleGroup;
import com.obromex.dd.networking.requests.GetClientSettingsRequest;
import com.obromex.dd.networking.requests.GetUserRequest;
import com.obromex.dd.networking.requests.GetVehicleGroupsRequest;
import com.obromex.dd.networking.requests.GetVehiclesRequest;
import com.obromex.dd.networking.requests.SaveAccountSettingsRequest;
import com.obromex.dd.networking.requests.UpdateSummaryFrequencyRequest;
import com.obromex.dd.networking.responses.NotificationSettingsResponse;
import com.obromex.dd.networking.responses.UsersResponse;
import com.obromex.dd.networking.responses.VehicleGroupsResponse;
import com.obromex.dd.networking.responses.VehiclesResponse;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.NotificationSettingsAdapter;
import com.obromex.ubi.adapters.SettingsItemListener;
import com.obromex.ubi.adapters.items.NotificationSetting;
import com.obromex.ubi.adapters.items.NotificationSettingGroup;
import com.obromex.ubi.adapters.items.UserGroupItem;
import com.obromex.ubi.adapters.items.UserItem;
import com.obromex.ubi.utils.ErrorHandler;
import com.obromex.ubi.utils.ViewAnimationUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification settings screen fed by two request chains. startLoading runs vehicles, then vehicle
 * groups, then client settings, and both ends of that chain (success or failure) call
 * reloadSettings. reloadSettings runs vehicle list, then vehicle groups, then driver list, and
 * redraws. Saves also end in reloadSettings, so values shown after a save come from a reload, not
 * from local edits.
 */
public class NotificationSettingsActivity extends MainActivity {

  /**
   * Shared state filled only by the reload chain and handed to both adapters in showSettings. Each
   * store step clears its list before adding, so a reload replaces the contents and never appends.
   */
  private final List<Vehicle> vehicles = new ArrayList<>();
  private final List<VehicleGroup> vehicleGroups = new ArrayList<>();
  private final List<Driver.DriverNotificationSettings> driverSettings = new ArrayList<>();
  private View progressView;
  /**
   * Built in onCreate with one row per NotificationSetting value, in enum order.
   */
  private List<SettingRow> settingRows;
  /**
   * Null until the first showSettings. onClick guards against that, but toggleSetting and
   * updateSettingValue call copy() on it without a check.
   */
  private Driver.DriverNotificationSettings currentSettings;
  private NotificationSettingsAdapter emailsAdapter;
  private NotificationSettingsAdapter mobileAdapter;

  /**
   * Each listener is a single field instance that is reused for every request of its kind.
   */
  private final RequestListener<VehiclesResponse> vehiclesListener = new VehiclesLoadListener();

  private class VehiclesLoadListener implements RequestListener<VehiclesResponse> {
    @Override
    public void onRequestFailure(SpiceException e) {
      // A failure still goes on to reloadSettings, so the screen loads even when this step fails.
      ErrorHandler.handle(e, NotificationSettingsActivity.this, "");
      reloadSettings();
    }

    @Override
    public void onRequestSuccess(VehiclesResponse vehiclesResponse) {
      loadVehicleGroups(vehiclesResponse);
    }

    /**
     * The vehicles response is not used here. This step only moves the chain on, and the lists
     * shown are filled later by the reload chain.
     */
    public void loadVehicleGroups(VehiclesResponse result) {
      spiceManager.execute(new GetVehicleGroupsRequest(), groupsListener);
    }
  }

  private final RequestListener<VehicleGroupsResponse> groupsListener = new GroupsLoadListener();

  private class GroupsLoadListener implements RequestListener<VehicleGroupsResponse> {
    @Override
    public void onRequestFailure(SpiceException e) {
      ErrorHandler.handle(e, NotificationSettingsActivity.this, "");
      reloadSettings();
    }

    @Override
    public void onRequestSuccess(VehicleGroupsResponse vehicleGroupsResponse) {
      loadClientSettings(vehicleGroupsResponse);
    }

    /**
     * The groups response is likewise not stored. It only triggers the client settings request.
     */
    public void loadClientSettings(VehicleGroupsResponse result) {
      spiceManager.execute(new GetClientSettingsRequest(), clientSettingsListener);
    }

  }

  private final RequestListener<NotificationSettingsResponse> clientSettingsListener = new ClientSettingsListener();

  private class ClientSettingsListener implements RequestListener<NotificationSettingsResponse> {
    @Override
    public void onRequestFailure(SpiceException e) {
      ErrorHandler.handle(e, NotificationSettingsActivity.this, "");
      reloadSettings();
    }

    @Override
    public void onRequestSuccess(NotificationSettingsResponse clientSettings) {
      onSettingsRefreshed(clientSettings);
    }

    /**
     * Client settings are not read either. Success only starts the reload chain.
     */
    public void onSettingsRefreshed(NotificationSettingsResponse result) {
      reloadSettings();
    }
  }

  private final RequestListener<VehiclesResponse> vehicleListListener = new VehicleListListener();

  private class VehicleListListener implements RequestListener<VehiclesResponse> {
    @Override
    public void onRequestFailure(SpiceException e) {
      setProgressVisible(false);
    }

    @Override
    public void onRequestSuccess(VehiclesResponse vehiclesResponse) {
      storeVehicles(vehiclesResponse);
      spiceManager.execute(new VehicleGroupsRequest(), groupListListener);
    }

    /**
     * For example, 3 stored vehicles followed by a response of 2 leaves exactly those 2.
     */
    public void storeVehicles(VehiclesResponse result) {
      vehicles.clear();
      vehicles.addAll(result.getVehicles());
    }
  }

  private final RequestListener<VehicleGroupsResponse> groupListListener = new VehicleGroupsListener();

  private class VehicleGroupsListener implements RequestListener<VehicleGroupsResponse> {

    @Override
    public void onRequestFailure(SpiceException e) {
      setProgressVisible(false);
    }

    @Override
    public void onRequestSuccess(VehicleGroupsResponse vehicleGroupsResponse) {
      storeVehicleGroups(vehicleGroupsResponse);
      spiceManager.execute(new DriverListRequest(), driverSettingsListener);
    }

    public void storeVehicleGroups(VehicleGroupsResponse result) {
      vehicleGroups.clear();
      vehicleGroups.addAll(result.getVehicleGroups());
    }
  }

  private final RequestListener<NotificationSettingsResponse> driverSettingsListener = new DriverSettingsListener();

  private class DriverSettingsListener implements RequestListener<NotificationSettingsResponse> {
    @Override
    public void onRequestFailure(SpiceException e) {
      setProgressVisible(false);
    }

    @Override
    public void onRequestSuccess(NotificationSettingsResponse response) {
      storeDriverSettings(response);
    }

    public void storeDriverSettings(NotificationSettingsResponse result) {
      driverSettings.clear();
      driverSettings.addAll(result.getNotificationSettings());
      // The progress view is hidden only here, at the end of the chain. showSettings runs after
      // all three lists are stored.
      setProgressVisible(false);
      showSettings();
    }
  }

  private final RequestListener<NotificationSettingsResponse> saveSettingsListener = new SettingsSaveListener();

  private class SettingsSaveListener implements RequestListener<NotificationSettingsResponse> {
    @Override
    public void onRequestFailure(SpiceException e) {
      ErrorHandler.handle(e, NotificationSettingsActivity.this, "");
      reloadSettings();
    }

    @Override
    public void onRequestSuccess(NotificationSettingsResponse clientSettings) {
      onSettingsSaved(clientSettings);
    }

    public void onSettingsSaved(NotificationSettingsResponse clientSettings) {
      reloadSettings();
    }
  }

  private final SettingsItemListener<UserGroupItem> groupToggleListener = new GroupToggleListener();

  private class GroupToggleListener implements SettingsItemListener<UserGroupItem> {
    @Override
    public void onItemClick(UserGroupItem vehicleGroup) {
      // Expanding is routed to the adapter of the item's own group. Any other group value does
      // nothing.
      switch (vehicleGroup.getSettingGroup()) {
        case EMAILS_AND_REPORTS:
          emailsAdapter.toggleExpanded(vehicleGroup);
          break;
        case MOBILE_NOTIFICATION:
          mobileAdapter.toggleExpanded(vehicleGroup);
          break;
      }
    }

    @Override
    public void onItemChecked(UserGroupItem vehicleGroup, boolean newValue) {
      // Checking a group sends one save that covers the ids of all its members. For example, a
      // group of 3 drivers gives a 3-id list.
      final List<Long> driverIds = new ArrayList<>();
      for (UserItem driverWrapper : vehicleGroup.getMembers()) {
        driverIds.add(driverWrapper.getDriver().getId());
      }
      toggleSetting(driverIds, vehicleGroup.getSettingGroup(), newValue);
    }
  }

  private final SettingsItemListener<UserItem> memberToggleListener = new MemberToggleListener();

  private class MemberToggleListener implements SettingsItemListener<UserItem> {
    @Override
    public void onItemClick(UserItem driverWrapper) {
      //do nothing
    }

    @Override
    public void onItemChecked(UserItem driverWrapper, boolean newValue) {
      // A single member sends a one-id list through the same toggleSetting path.
      final List<Long> driverIds = new ArrayList<>();
      driverIds.add(driverWrapper.getDriver().getId());
      toggleSetting(driverIds, driverWrapper.getSettingGroup(), newValue);
    }
  }

  /**
   * Binds one setting's row view: a title and a tick icon that both shows the state and takes
   * taps.
   */
  private class SettingRow implements View.OnClickListener {
    private final ImageView checkIcon;
    private final NotificationSetting settingType;

    private SettingRow(View view, NotificationSetting settingType) {
      this.settingType = settingType;
      checkIcon = view.findViewById(R.id.ivChecked);
      // mutate() gives this icon's drawable its own state, so changes to it do not carry over to
      // other views loaded from the same resource.
      checkIcon.getDrawable().mutate();
      checkIcon.setOnClickListener(this);
      ((TextView) view.findViewById(R.id.tvTitle)).setText(settingType.getTitleRes());
    }

    public void refreshCheckState(Driver.DriverNotificationSettings currentSettings) {
      // Shows the tick when the setting is enabled in the merged currentSettings, and clears the
      // image otherwise.
      if (settingType.isEnabled(currentSettings)) {
        checkIcon.setImageResource(R.drawable.tick);
      } else {
        checkIcon.setImageDrawable(null);
      }
    }

    /**
     * A tap flips the setting relative to currentSettings. The targets are the drivers whose group
     * for this setting is enabled. If none are, every loaded driver is targeted instead. A tap
     * before the settings have loaded does nothing.
     */
    @Override
    public void onClick(View v) {
      if (currentSettings == null) {
        return;
      }
      NotificationSettingGroup group = null;
      // Takes the first NotificationSettingGroup whose settings list contains this row's setting.
      for (NotificationSettingGroup g : NotificationSettingGroup.values()) {
        if (g.getSettings().contains(this.settingType)) {
          group = g;
          break;
        }
      }
      List<Long> driverIds = new ArrayList<>();
      for (Driver.DriverNotificationSettings settings : driverSettings) {
        if (group.isEnabled(settings)) {
          driverIds.add(settings.getDriverId());
        }
      }
      if (driverIds.isEmpty()) {
        for (Driver.DriverNotificationSettings settings : driverSettings) {
          driverIds.add(settings.getDriverId());
        }
      }
      // Sends 0 when currently enabled and 1 otherwise. For example, a ticked row sends 0 for the
      // chosen drivers, and the whole group's settings are sent as updated.
      updateSettingValue(driverIds, this.settingType, settingType.isEnabled(currentSettings) ? 0 : 1);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_notification_settings);
    super.onCreate(savedInstanceState);
    NestedScrollView scrollView = findViewById(R.id.svContent);
    // Starts the content at the top.
    scrollView.smoothScrollTo(0, 0);

    progressView = findViewById(R.id.vwProgress);

    setTitle(getString(R.string.notifications));
    setBackButtonVisible(true);

    // Both adapters share the same two listeners. Those listeners use each item's setting group to
    // tell which adapter or group to act on.
    this.emailsAdapter = new NotificationSettingsAdapter(this, NotificationSettingGroup.EMAILS_AND_REPORTS);
    this.emailsAdapter.setGroupListener(groupToggleListener);
    this.emailsAdapter.setMemberListener(memberToggleListener);

    RecyclerView rvEmailsAndReports = findViewById(R.id.rvEmailsReports);
    rvEmailsAndReports.setLayoutManager(new LinearLayoutManager(this));
    rvEmailsAndReports.setAdapter(emailsAdapter);

    this.mobileAdapter = new NotificationSettingsAdapter(this, NotificationSettingGroup.MOBILE_NOTIFICATION);
    this.mobileAdapter.setGroupListener(groupToggleListener);
    this.mobileAdapter.setMemberListener(memberToggleListener);

    RecyclerView rvMobileUsers = findViewById(R.id.rvMobileNotificationUsers);
    rvMobileUsers.setLayoutManager(new LinearLayoutManager(this));
    rvMobileUsers.setAdapter(mobileAdapter);

    settingRows = new ArrayList<>();
    for (NotificationSetting st : NotificationSetting.values()) {
      // Each setting supplies the view id of its own row in the layout.
      View row = findViewById(st.getViewId());
      settingRows.add(new SettingRow(row, st));
    }
    instructionView = findViewById(R.id.vwInstructionParent);
    // This flag is written by InstructionAnimationListener once the collapse animation ends. Until
    // then the instructions are shown with a close button.
    boolean instructionClosed = prefs.getBoolean("NotificationSettingsActivity.INSTRUCTION_CLOSED", false);
    if (!instructionClosed) {
      ((TextView) findViewById(R.id.header_title)).setText(R.string.UserGroupSetting_instruction_title);
      ((TextView) findViewById(R.id.header_body)).setText(R.string.UserGroupSetting_instruction_body);
      final View close = findViewById(R.id.btnClose);
      close.setOnClickListener(v -> closeInstructions());
    } else {
      instructionView.setVisibility(View.GONE);
    }
    // The settings chain and the user load run side by side, and both show the progress view.
    startLoading();
    // frequencySpinner has to be assigned before loadUser, because the user load callbacks select
    // a value in it and attach its listener.
    frequencySpinner = findViewById(R.id.driving_summary_frequency_spinner);
    populateFrequencySpinner(frequencySpinner);
    loadUser();
  }

  private void submitFrequency(String frequency) {
    // The user id comes from prefs and is 0 when none is stored.
    UpdateSummaryFrequencyRequest clientSettingRequest = new UpdateSummaryFrequencyRequest(prefs.getLong("id", 0l), frequency);
    spiceManager.execute(clientSettingRequest, saveResultListener);
  }


  private final RequestListener<UsersResponse> userLoadListener = new UserLoadListener();
  private final RequestListener<UsersResponse> saveResultListener = new SaveErrorListener();
  private Spinner frequencySpinner;

  /**
   * Handles the initial user load. With no error message, the user's frequency is selected and the
   * spinner listener is attached. An error message closes the screen and shows it as a toast. A
   * request failure is shown, and the spinner listener is attached without a selection.
   */
  private class UserLoadListener implements RequestListener<UsersResponse> {
    @Override
    public void onRequestFailure(SpiceException spiceException) {
      ErrorHandler.handle(spiceException, NotificationSettingsActivity.this, "");
      attachFrequencyListener();
    }

    @Override
    public void onRequestSuccess(UsersResponse userSettingsResult) {
      handleUser(userSettingsResult);
    }

    public void handleUser(UsersResponse result) {
      // A null or empty error message counts as success, because TextUtils.isEmpty covers both.
      if (TextUtils.isEmpty(result.getError().getMessage())) {
        selectFrequency(result.getUser().getSummaryFrequency());
      } else {
        // Ends the screen on an error reported in the response and shows the message as a toast.
        finish();
        Toast.makeText(NotificationSettingsActivity.this, result.getError().getMessage(), Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Handles frequency updates. A response with an error message closes the screen and shows it as
   * a toast. A request failure is shown.
   */
  private class SaveErrorListener implements RequestListener<UsersResponse> {
    @Override
    public void onRequestFailure(SpiceException spiceException) {
      ErrorHandler.handle(spiceException, NotificationSettingsActivity.this, "");
    }

    @Override
    public void onRequestSuccess(UsersResponse userSettingsResult) {
      handleSaveError(userSettingsResult);
    }

    /**
     * Only an error message has an effect here. Success changes nothing on screen.
     */
    public void handleSaveError(UsersResponse result) {
      if (TextUtils.isEmpty(result.getError().getMessage())) {
        result.toString();
      } else {
        finish();
        Toast.makeText(NotificationSettingsActivity.this, result.getError().getMessage(), Toast.LENGTH_SHORT).show();
      }
    }
  }

  private void populateFrequencySpinner(Spinner frequencySpinner) {
    final ArrayList<String> frequencyOptions = new ArrayList<>();
    for (SummaryFrequency frequencies : SummaryFrequency.values()) {
      // Titles are stored in upper case. selectFrequency compares against the same upper-cased
      // text.
      frequencyOptions.add(getString(frequencies.getTitleRes()).toUpperCase());
    }

    frequencySpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, frequencyOptions));
  }

  private void attachFrequencyListener() {
    // The listener is attached only after the stored frequency is selected or the user load has
    // failed, so no choice is submitted before. After that, each selection is submitted at once.
    frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The selected title is turned back into a frequency value and submitted.
        submitFrequency(SummaryFrequency.valueForTitle(NotificationSettingsActivity.this, frequencySpinner.getSelectedItem().toString()));
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });
  }

  private void closeInstructions() {

    // The instructions collapse with an animation, and the closed flag is saved when it ends.
    ViewAnimationUtils.collapse(instructionView, new InstructionAnimationListener());
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Marks this screen's entry in the drawer.
    selectMenuItem(DrawerItem.NOTIFICATION_SETTINGS);
  }


  private class InstructionAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
      //no-op
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // Keeps the instructions hidden in later onCreate calls.
      prefs.edit().putBoolean("NotificationSettingsActivity.INSTRUCTION_CLOSED", true).apply();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
      //no-op
    }
  }


  private View instructionView;

  private void loadUser() {
    setProgressVisible(true);
    // The user is looked up by the id stored in prefs, with 0 used when none is stored.
    spiceManager.execute(new GetUserRequest(prefs.getLong("id", 0l)), userLoadListener);
  }

  private void startLoading() {
    setProgressVisible(true);
    // Runs the networking request chain: vehicles, then groups, then client settings, with
    // reloadSettings at the end.
    spiceManager.execute(new GetVehiclesRequest(), vehiclesListener);
  }

  private void reloadSettings() {
    setProgressVisible(true);
    // Runs the data request chain: vehicle list, then groups, then driver list, and finally
    // showSettings.
    spiceManager.execute(new VehicleListRequest(), vehicleListListener);
  }

  private void showSettings() {
    // Starts from a fresh object each time. A group that no driver has enabled keeps that object's
    // default values.
    currentSettings = new Driver.DriverNotificationSettings();
    boolean foundEmailsAndReports = false;
    boolean foundMobileNotification = false;
    // The first driver with a group enabled supplies that group's values. For example, if driver A
    // has only mobile enabled and driver B has both, then with A listed first mobile comes from A,
    // emails from B, and the loop stops at B.
    for (Driver.DriverNotificationSettings s : driverSettings) {
      if (!foundEmailsAndReports && NotificationSettingGroup.EMAILS_AND_REPORTS.isEnabled(s)) {
        NotificationSettingGroup.EMAILS_AND_REPORTS.copyValues(s, currentSettings);
        foundEmailsAndReports = true;
      }
      if (!foundMobileNotification && NotificationSettingGroup.MOBILE_NOTIFICATION.isEnabled(s)) {
        NotificationSettingGroup.MOBILE_NOTIFICATION.copyValues(s, currentSettings);
        foundMobileNotification = true;
      }
      if (foundEmailsAndReports && foundMobileNotification) {
        break;
      }
    }
    // Both adapters get the same three lists. Each one uses its own setting group.
    emailsAdapter.setData(vehicles, vehicleGroups, driverSettings);
    mobileAdapter.setData(vehicles, vehicleGroups, driverSettings);

    for (SettingRow row : settingRows) {
      row.refreshCheckState(currentSettings);
    }
  }

  private void saveSettings(List<Long> driverIds, Driver.DriverNotificationSettings newValues, List<NotificationSetting> updatedSettings) {
    setProgressVisible(true);
    // updatedSettings names the settings the request should change for the listed drivers.
    SaveAccountSettingsRequest request = new SaveAccountSettingsRequest(driverIds, newValues, updatedSettings);
    spiceManager.execute(request, saveSettingsListener);
  }

  private void toggleSetting(List<Long> driverIds, NotificationSettingGroup settingsGroup, boolean newValue) {
    setProgressVisible(true);
    Driver.DriverNotificationSettings newSettings = currentSettings.copy();
    // True on a group that is already enabled keeps the copied values. True on a disabled group
    // sets its value to 1, and false sets it to 0. All of the group's settings are then sent as
    // updated.
    if (newValue && !settingsGroup.isEnabled(newSettings)) {
      settingsGroup.setValue(newSettings, 1);
    } else if (!newValue) {
      settingsGroup.setValue(newSettings, 0);
    }
    saveSettings(driverIds, newSettings, settingsGroup.getSettings());
  }

  private void updateSettingValue(List<Long> driverIds, NotificationSetting settingType, int newValue) {
    setProgressVisible(true);
    NotificationSettingGroup selectedGroup = null;
    // Finds the owning group the same way SettingRow.onClick does, so all of that group's settings
    // are sent, not just this one.
    for (NotificationSettingGroup g : NotificationSettingGroup.values()) {
      if (g.getSettings().contains(settingType)) {
        selectedGroup = g;
        break;
      }
    }
    Driver.DriverNotificationSettings newSettings = currentSettings.copy();
    settingType.setValue(newSettings, newValue);
    saveSettings(driverIds, newSettings, selectedGroup.getSettings());
  }


  private void setProgressVisible(boolean visible) {
    progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  private void selectFrequency(String frequency) {
    for (int i = 0; i < frequencySpinner.getCount(); i++) {
      // Every match calls setSelection with no break, so the last matching position wins. The
      // listener is attached only after this, so the selection is not submitted.
      if (frequencySpinner.getItemAtPosition(i).equals(getString(SummaryFrequency.titleResFor(frequency)).toUpperCase())) {
        frequencySpinner.setSelection(i);
      }
    }
    attachFrequencyListener();
  }
}
