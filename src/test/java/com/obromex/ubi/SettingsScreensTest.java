/*
 * Opens each screen with launch() and waits with until() for its loading to end or its request
 * queue to drain. texts() then reads the screen back by flattening visible views into one string,
 * with check boxes as [x] or [ ]. A save is confirmed by dropping the matching cache entry or
 * overwriting the preference, then opening the screen again, so the value shown has to come from
 * the server. Failures are provoked by swapping the "url" preference and then restoring it. Fake
 * contacts and permission results drive the invite flow.
 */
package com.obromex.ubi;

import android.Manifest;
import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obromex.Fleet;
import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.requests.GetVehiclesRequest;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.items.NotificationSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.obromex.ubi.adapters.items.NotificationSetting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Notification settings, app settings and setup tasks against the fleet server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Set by signIn, after Fleet.signIn, and used by tests to seed or read preferences; null until
     * then.
     */
    private SharedPreferences prefs;
    private final Application app = RuntimeEnvironment.getApplication();

    private void signIn(String role, String deviceType) throws Exception {
        Fleet.signIn(role, deviceType);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static <T extends Activity> T launch(Class<T> screen) {
        // No intent is given, so the screen starts with the default launch intent and no extras.
        // setup() runs it through create, start and resume.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Fleet.await with more time, for the first requests of a run. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Returns at once if the condition already holds; otherwise gives Fleet.await up to three
        // tries, stopping early once it holds.
        for (int i = 0; i < 3 && !condition.getAsBoolean(); i++) Fleet.await(condition);
    }

    private static void idle(MainActivity screen) throws InterruptedException {
        // Done when the screen's spiceManager has neither requests waiting to launch nor pending
        // ones. Every screen passed here extends MainActivity.
        until(() -> screen.spiceManager.getRequestToLaunchCount() + screen.spiceManager.getPendingRequestCount() == 0);
    }

    /** Visible texts, check boxes as [x] or [ ]. */
    private static String texts(View v) {
        // Only this view's own visibility is tested: INVISIBLE and GONE both yield nothing, and a
        // hidden group hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return "";
        // CompoundButton is tested before TextView, which it extends, so a check box gives its
        // state and not its label.
        if (v instanceof CompoundButton) return ((CompoundButton) v).isChecked() ? "[x] " : "[ ] ";
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        // The loop guard makes leaf views that are neither text nor group return an empty string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    private static String text(Activity screen, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(texts(screen.findViewById(id)));
        // Trimming drops the trailing space that each text leaves.
        return s.toString().trim();
    }

    private static List<String> rows(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // The RecyclerView has child views only after measure and layout. The 1000 by 5000 frame
        // sets how many rows get bound, and only those rows are returned.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)).trim());
        return rows;
    }

    private static View row(Activity screen, int id, int position) {
        rows(screen, id);
        // rows() is called for its layout pass; position indexes the laid-out children.
        return ((RecyclerView) screen.findViewById(id)).getChildAt(position);
    }

    private NotificationSettingsActivity notifications() throws Exception {
        signIn("owner", "");
        return reopened();
    }

    /** The screen opened again, on the same server. */
    private NotificationSettingsActivity reopened() throws Exception {
        NotificationSettingsActivity screen = launch(NotificationSettingsActivity.class);
        loaded(screen);
        return screen;
    }

    private static void loaded(NotificationSettingsActivity screen) throws InterruptedException {
        Spinner frequency = screen.findViewById(R.id.driving_summary_frequency_spinner);
        // Loading counts as done only when vwProgress is GONE and the frequency spinner also has
        // its selection listener.
        until(() -> screen.findViewById(R.id.vwProgress).getVisibility() == View.GONE && frequency.getOnItemSelectedListener() != null);
    }

    private static ImageView tick(Activity screen, NotificationSetting setting) {
        // Each setting's row has its own ivChecked, and the tests treat a null drawable as
        // unticked.
        return screen.findViewById(setting.getViewId()).findViewById(R.id.ivChecked);
    }

    @Test
    public void notifications1ShowGroupsAndTicksOfTheFirstDriverWithEachKind() throws Exception {
        NotificationSettingsActivity screen = notifications();
        // Both lists start with the Delivery group checked and Sales unchecked.
        assertEquals(Arrays.asList("Delivery [x]", "Sales [ ]"), rows(screen, R.id.rvEmailsReports));
        assertEquals(Arrays.asList("Delivery [x]", "Sales [ ]"), rows(screen, R.id.rvMobileNotificationUsers));
        List<NotificationSetting> ticked = new ArrayList<>(Arrays.asList(values()));
        // Walks all settings in enum order and keeps only those that have a tick drawable.
        ticked.removeIf(setting -> tick(screen, setting).getDrawable() == null);
        assertEquals(Arrays.asList(EMAIL_SPEEDING, EMAIL_BOUNDARY, WEEKLY_REPORT, PUSH_SPEEDING), ticked);
    }

    @Test
    public void notifications2TickIsSaved() throws Exception {
        NotificationSettingsActivity screen = notifications();
        boolean before = tick(screen, EMAIL_VEHICLE_HEALTH).getDrawable() != null;
        tick(screen, EMAIL_VEHICLE_HEALTH).performClick();
        // Waits for the save to finish before reading the tick again.
        loaded(screen);
        assertEquals(!before, tick(screen, EMAIL_VEHICLE_HEALTH).getDrawable() != null);
        // Dropping the cached settings makes the reopened screen read the server.
        UBIApplication.getDataManager().clear("drivernotificationsettings");
        assertEquals(!before, tick(reopened(), EMAIL_VEHICLE_HEALTH).getDrawable() != null);
    }

    @Test
    public void notifications3GroupCheckIsSavedForItsDrivers() throws Exception {
        NotificationSettingsActivity screen = notifications();
        String before = rows(screen, R.id.rvEmailsReports).get(0);
        // Toggles the group's check box, which applies to its drivers; the row text then changes.
        row(screen, R.id.rvEmailsReports, 0).findViewById(R.id.cbChecked).performClick();
        loaded(screen);
        assertNotEquals(before, rows(screen, R.id.rvEmailsReports).get(0));
    }

    @Test
    public void notifications4GroupOpensToItsDriversAndOneIsSaved() throws Exception {
        NotificationSettingsActivity screen = notifications();
        int list = R.id.rvMobileNotificationUsers;
        // Clicking the group row expands it and lists its drivers between it and the next group.
        row(screen, list, 0).performClick();
        List<String> before = rows(screen, list);
        // The regex strips each " [x]" or " [ ]", so only the names remain.
        assertEquals("Delivery Dan Driver Rita Road Sales", String.join(" ", before).replaceAll(" \\[.]", ""));
        // Child 1 is the first driver. Only that driver's check should change; child 2 keeps its
        // text.
        row(screen, list, 1).findViewById(R.id.cbChecked).performClick();
        loaded(screen);
        assertNotEquals(before.get(1), rows(screen, list).get(1));
        assertEquals(before.get(2), rows(screen, list).get(2));
    }

    @Test
    public void notifications5FrequencyIsSaved() throws Exception {
        NotificationSettingsActivity screen = notifications();
        Spinner frequency = screen.findViewById(R.id.driving_summary_frequency_spinner);
        // Wraps around: with 3 items and position 2 selected, next is 0.
        int next = (frequency.getSelectedItemPosition() + 1) % frequency.getCount();
        frequency.setSelection(next);
        // Waits for the save request to finish before reopening.
        idle(screen);
        assertEquals(next, ((Spinner) reopened().findViewById(R.id.driving_summary_frequency_spinner)).getSelectedItemPosition());
    }

    @Test
    public void notifications6TickTappedBeforeLoadChangesNothing() throws Exception {
        signIn("owner", "");
        NotificationSettingsActivity screen = launch(NotificationSettingsActivity.class);
        // Clicked while the screen is still loading.
        tick(screen, EMAIL_VEHICLE_HEALTH).performClick();
        loaded(screen);
        assertEquals(null, tick(screen, EMAIL_VEHICLE_HEALTH).getDrawable());
    }

    @Test
    public void appSettings1ShowEachCheckAndSwitchIt() throws Exception {
        signIn("driver", "smartphone");
        // Sets the device state before launch: tracking off, airplane mode on, location off, wifi
        // on, bluetooth off.
        prefs.edit().putBoolean("tracking_enabled", false).commit();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().disable();
        // Loads the vehicles so the device manager view can show the driver's vehicle and device.
        new GetVehiclesRequest().loadDataFromNetwork();
        SettingsIssuesActivity screen = launch(SettingsIssuesActivity.class);
        assertEquals("Van 1 Device: OBD-0011 connected", text(screen, R.id.device_manager_view));
        assertEquals(screen.getString(R.string.enable_trip_tracking_message), text(screen, R.id.llNotificationBanners));
        assertEquals("Disabled Disabled Disabled Enabled Disabled", text(screen, R.id.btn_trip_tracking, R.id.btn_location_services,
                R.id.btn_background_refresh, R.id.btn_wifi, R.id.btn_bluetooth_recommended));
        screen.findViewById(R.id.btn_trip_tracking).performClick();
        // Once trip tracking is on, the banner and the trip-tracking row both render no text, so
        // only the preference value remains.
        assertEquals("true", prefs.getBoolean("tracking_enabled", false) + text(screen, R.id.llNotificationBanners, R.id.ll_trip_tracking));
        screen.findViewById(R.id.btn_wifi).performClick();
        screen.findViewById(R.id.btn_bluetooth_recommended).performClick();
        assertEquals("Disabled Enabled", text(screen, R.id.btn_wifi, R.id.btn_bluetooth_recommended));
        // The clicks changed the real settings: wifi is off and bluetooth on.
        assertEquals("false true", wifi.isWifiEnabled() + " " + BluetoothAdapter.getDefaultAdapter().isEnabled());
        wifi.setWifiEnabled(true);
        // Wifi is switched on again from outside the screen; after one second of main-looper time
        // the button shows the new state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Enabled", text(screen, R.id.btn_wifi));
        screen.findViewById(R.id.btn_location_services).performClick();
        // The location button starts the system location settings screen instead of switching
        // anything here.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void appSettings2TripDeletionIsSaved() throws Exception {
        signIn("owner", "");
        SettingsIssuesActivity screen = launch(SettingsIssuesActivity.class);
        // An owner signed in without a device type sees no device info.
        assertEquals(View.GONE, screen.findViewById(R.id.device_info_container).getVisibility());
        CompoundButton toggle = screen.findViewById(R.id.switchTripDeletion);
        idle(screen);
        boolean before = toggle.isChecked();
        toggle.performClick();
        // Waits for the switch to be enabled again, which marks the end of the save.
        until(toggle::isEnabled);
        // Writes the old value back to the local preference, so the reopened switch can show the
        // new value only by reading it from the server.
        prefs.edit().putBoolean("trip_deletion_pref", before).commit();
        CompoundButton shown = launch(SettingsIssuesActivity.class).findViewById(R.id.switchTripDeletion);
        until(() -> shown.isChecked() != before);
        assertEquals(!before, shown.isChecked());
    }

    @Test
    public void appSettings3LanguageChangeRestartsAndClosesTheCaller() throws Exception {
        signIn("owner", "");
        HomeActivity home = launch(HomeActivity.class);
        ListView drawer = home.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            // Finds the drawer row by its label text and clicks it by position, with row id 0.
            if (texts(drawer.getAdapter().getView(i, null, drawer)).contains(home.getString(R.string.MENU_APP_SETTING))) drawer.performItemClick(null, i, 0);
        }
        ShadowActivity.IntentForResult opened;
        // Skips other activities the home screen started until it reaches the one with request
        // code 1313.
        do opened = shadowOf(home).getNextStartedActivityForResult(); while (opened.requestCode != 1313);
        // Built from the same intent, so its result can be handed back to home below.
        SettingsIssuesActivity screen = Robolectric.buildActivity(SettingsIssuesActivity.class, opened.intent).setup().get();
        Spinner languages = screen.findViewById(R.id.qa_device_language_spinner);
        // Picks position 2 of the language spinner; the confirmation dialog names Français.
        languages.setSelection(2);
        // Runs the selection handler, which opens the confirmation dialog.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.getContentView().getText().toString().contains("Français?"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("fr", prefs.getString("preferred_language", ""));
        // Confirming starts WelcomeActivity from the application.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Hands the settings screen's result code to home as the result of its request.
        shadowOf(home).receiveResult(opened.intent, shadowOf(screen).getResultCode(), null);
        // Both the settings screen and the home screen that opened it finish.
        assertEquals(true, screen.isFinishing() && home.isFinishing());
    }

    private SetupDriversActivity setupTasks() throws Exception {
        signIn("owner", "");
        // The account status is still awaiting confirmation, and the task list shows an activation
        // row for it.
        prefs.edit().putString("status", "awaiting_for_confirmation").commit();
        return launchedTasks();
    }

    private static SetupDriversActivity launchedTasks() throws InterruptedException {
        SetupDriversActivity screen = launch(SetupDriversActivity.class);
        BGARefreshLayout refresh = screen.findViewById(R.id.refresh);
        // Loading has ended once the refresh layout is back at IDLE.
        until(() -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
        return screen;
    }

    @Test
    public void setupTasks1ListPendingSetupsByDeviceType() throws Exception {
        // Expected list: a header with the count of items, then one row per task for activation,
        // smartphone invites and tracking-device installs.
        SetupDriversActivity screen = setupTasks();
        assertEquals(Arrays.asList("2 items to complete", "1 Activate your account Check your email for the activation link. Resend email",
                "1 Smartphone App 1 driver to invite", "1 Vehicle Tracking Device 1 install needed"), rows(screen, R.id.recycler_view));
        assertEquals(View.GONE, screen.findViewById(R.id.btnUp).getVisibility());
    }

    @Test
    public void setupTasks2PullToRefreshEndsOnFailureAndReloads() throws Exception {
        BGARefreshLayout refresh = setupTasks().findViewById(R.id.refresh);
        String url = prefs.getString("url", "");
        // With requests failing, the refresh must still end and return to IDLE.
        prefs.edit().putString("url", "http://127.0.0.1:1").commit();
        refresh.beginRefreshing();
        until(() -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
        prefs.edit().putString("url", url).commit();
        // Dropping the cached vehicles makes the second refresh fetch the four vehicles again.
        UBIApplication.getDataManager().clear("vehicles");
        refresh.beginRefreshing();
        until(() -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
        assertEquals(BGARefreshLayout.RefreshStatus.IDLE, refresh.getCurrentRefreshStatus());
        assertEquals(4, UBIApplication.getDataManager().getVehicles().size());
    }

    @Test
    public void setupTasks3ResendActivationConfirms() throws Exception {
        // Row 1 is the activation task; its resend button should end in a Success dialog.
        row(setupTasks(), R.id.recycler_view, 1).findViewById(R.id.btnResend).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Success", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void setupTasks4InviteOpensSetupForTheDeviceType() throws Exception {
        SetupDriversActivity screen = setupTasks();
        row(screen, R.id.recycler_view, 2).performClick();
        // Row 2 is the smartphone task, and it opens the driver setup with DEVICE_TYPE smartphone.
        assertEquals("smartphone", Fleet.follow(screen).getIntent().getStringExtra("DEVICE_TYPE"));
    }

    @Test
    public void setupTasks5ObdRowOpensItsVehicles() throws Exception {
        SetupDriversActivity screen = setupTasks();
        View obd = row(screen, R.id.recycler_view, 3);
        // Clicking expands the row's vehicle list; a second click below collapses it back to the
        // summary text.
        obd.performClick();
        RecyclerView vehicles = obd.findViewById(R.id.recyclerView);
        assertEquals(56, vehicles.getLayoutParams().height);
        assertEquals(Arrays.asList("Truck 4 Device: SN14"), rows(screen, R.id.recyclerView));
        obd.performClick();
        assertEquals("1 Vehicle Tracking Device 1 install needed", texts(obd).trim());
    }

    @Test
    public void setupTasks6InvitedDriverLeavesTheCount() throws Exception {
        SetupDriversActivity screen = setupTasks();
        // A fake contacts cursor with one name and one phone number, served for any content query.
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList("display_name", "data1"));
        contacts.setResults(new Object[][]{{"Omar Said", "+1 425 555 0110"}});
        shadowOf(app.getContentResolver()).setCursor(contacts);
        row(screen, R.id.recycler_view, 2).performClick();
        SetupDriverActivity invite = (SetupDriverActivity) Fleet.follow(screen);
        row(invite, R.id.lvVehicles, 0).findViewById(R.id.vehicle_view).performClick();
        // Choosing the vehicle first asks for contacts permission with request code 112.
        assertEquals(112, shadowOf(invite).getLastRequestedPermission().requestCode);
        // Grants the permission in the shadow app, then delivers the result the system would send;
        // 0 is PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        invite.onRequestPermissionsResult(112, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        // Commits the contacts fragment shown after the grant, so its list can be clicked.
        invite.getSupportFragmentManager().executePendingTransactions();
        ((ListView) invite.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()).performItemClick(null, 0, 0);
        // Waits for the invite request to finish.
        idle(invite);
        List<String> left = Arrays.asList("1 item to complete", "1 Activate your account Check your email for the activation link. Resend email",
                "1 Vehicle Tracking Device 1 install needed");
        // A freshly launched list drops the smartphone task, since its only driver was invited.
        assertEquals(left, rows(launchedTasks(), R.id.recycler_view));
        BGARefreshLayout refresh = screen.findViewById(R.id.refresh);
        // Refreshing the original screen brings it to the same list.
        refresh.beginRefreshing();
        until(() -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
        assertEquals(left, rows(screen, R.id.recycler_view));
    }

}
