/*
 * Robolectric tests sign in as owner or driver through Fleet, open HomeActivity and the screens it
 * leads to, and check what they show. Each row is flattened into its visible texts joined by "|",
 * so a whole list compares as a list of strings. The home tests wait until the refresh layout is
 * idle and Car 3's address has arrived, then operate the filter and view-mode selectors by
 * touching an option at its position. DriverActivity tests read tab titles and icons and find each
 * tab's fragment by its title tag; MapHost records map calls so markers can be counted. The rest
 * cover VehicleFilter alone and the setup, user and device screens.
 */
package com.obromex.ubi;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.gson.Gson;
import com.obromex.Fleet;
import com.obromex.MapHost;
import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.customviews.BGARefreshLayoutWithHolder;
import com.obromex.ubi.dialogs.FirstSignInDialog;
import com.obromex.ubi.utils.VehicleFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.*;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout.RefreshStatus;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home list, the vehicle tabs it opens, and the assign, user and device rows. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Expected row prefixes in the form texts() produces: vehicle name, then address; card rows
     * add the group name after another "|".
     */
    static final String VAN = "Van 1|Navy Pier, 600 E Grand Ave, Chicago, IL", TRUCK = "Truck 2|Midway Airport, 5700 S Cicero Ave, Chicago, IL",
            CAR = "Car 3|Willis Tower, 233 S Wacker Dr, Chicago, IL";
    /**
     * Set by signIn, so it stays null until a test signs in.
     */
    SharedPreferences prefs;

    /** Fleet.signIn and the map renderer stand-in. */
    void signIn(String role) throws Exception {
        Fleet.signIn(role, "");
        Application app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // MapHost.install is repeated on each sign-in, so any screen with a map finds one in
        // place.
        MapHost.install();
    }

    static <T extends Activity> T start(Class<T> screen) {
        // setup() takes the activity through create, start and resume, so its first requests are
        // already sent.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Fleet.await, longer: the first requests of a run wait for the services to bind. */
    static void until(BooleanSupplier condition) throws Exception {
        // Repeats Fleet.await at most four times and stops once the condition holds; it never
        // fails by itself.
        for (int i = 0; i < 4 && !condition.getAsBoolean(); i++) Fleet.await(condition);
    }

    /**
     * Concatenates a view's own text and every visible descendant's text depth first; a hidden
     * view contributes nothing, not even its children. Buttons and EditTexts count as TextViews
     * here, so the search box's text shows up in the header row.
     */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        String own = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String child = texts(((ViewGroup) v).getChildAt(i));
            // A "|" is added only when both sides are non-empty, so empty views leave no doubled
            // separators; e.g. "Van 1", "" and an address give "Van 1|<address>".
            own += own.isEmpty() || child.isEmpty() ? child : "|" + child;
        }
        return own;
    }

    static List<String> rows(Activity screen, int id) {
        ViewGroup list = screen.findViewById(id);
        // A measure and layout pass over 1080x8000 makes the list attach views for its rows;
        // without it a freshly changed list may have no children yet.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 8000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    static List<String> rows(Activity home) {
        return rows(home, R.id.rvGroups);
    }

    static View row(Activity screen, int id, int position) {
        // Lays the list out again first, so the position refers to the current children.
        rows(screen, id);
        return ((ViewGroup) screen.findViewById(id)).getChildAt(position);
    }

    static View header(Activity home, int id) {
        // Position 0 of the home list is the header holding the filter, search, view-mode and
        // refresh views.
        return row(home, R.id.rvGroups, 0).findViewById(id);
    }

    static boolean idle(Activity home) {
        return ((BGARefreshLayoutWithHolder) home.findViewById(R.id.lRefresh)).getCurrentRefreshStatus() == RefreshStatus.IDLE;
    }

    HomeActivity home(String role) throws Exception {
        signIn(role);
        HomeActivity home = start(HomeActivity.class);
        // Waits for both the end of refreshing and Car 3's address, so the list holds server data
        // rather than an earlier state.
        until(() -> idle(home) && rows(home).toString().contains("Willis"));
        return home;
    }

    static String text(Activity screen, int id) {
        return texts(screen.findViewById(id));
    }

    /** Taps the option at that position (0: the options' header) of a list header button. */
    static void pick(Activity home, int headerButton, int position) {
        // Tapping the header button opens the selector list; the touch lands 10 px in and 5 px
        // below the chosen row's top so it hits that row.
        header(home, headerButton).performClick();
        int y = row(home, R.id.selector, position).getTop() + 5;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            home.findViewById(R.id.selector).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        }
        // One second of idling lets the selector close and the list rebuild before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void refreshListsVehiclesWithAddressesGroupsAndSetupBanner() throws Exception {
        HomeActivity home = home("owner");
        assertEquals("Filter by: All vehicles", text(home, R.id.tvTitle));
        assertTrue(rows(home).containsAll(asList(VAN + "|Delivery", TRUCK + "|Delivery", CAR + "|Sales")));
        assertEquals("", text(home, R.id.tvError));
        assertEquals("2 driver accounts to set up", text(home, R.id.vwSetupDrivers));
    }

    @Test
    public void filterSearchAndViewModeRebuildTheList() throws Exception {
        HomeActivity home = home("owner");
        // Option 2 is "Currently driving"; no vehicle is in a trip, so only the header row is
        // left.
        pick(home, R.id.tvFilter, 2);
        assertEquals("Filter by: Currently driving", text(home, R.id.tvTitle));
        assertEquals("No vehicle is driving right now.", text(home, R.id.vehicle_not_found));
        assertEquals(1, rows(home).size());
        // Position 0 is the options' header; tapping it before option 1 checks that it does not
        // break the next pick.
        pick(home, R.id.tvFilter, 0);
        pick(home, R.id.tvFilter, 1);
        assertEquals("Filter by: All vehicles", text(home, R.id.tvTitle));

        ((EditText) header(home, R.id.etSearch)).setText("RITA ");
        // The query matches only Truck 2 even in capitals with a trailing space.
        assertEquals(asList("All vehicles|RITA ", TRUCK + "|Delivery"), rows(home));
        ((EditText) header(home, R.id.etSearch)).setText("null");
        assertEquals("No vehicle matches your search.", text(home, R.id.vehicle_not_found));
        // Picking a filter clears the search, giving five rows: the header and four vehicles.
        pick(home, R.id.tvFilter, 1);
        assertEquals("All vehicles", texts(header(home, R.id.tvFilter)));
        assertEquals("", texts(header(home, R.id.etSearch)));
        assertEquals(5, rows(home).size());

        pick(home, R.id.btnViewMode, 1);
        // View mode 1 groups vehicles under their group headers, with no group name on the cards.
        assertEquals(asList("Delivery", VAN, TRUCK, "Sales"), rows(home).subList(1, 5));
        row(home, R.id.rvGroups, 1).findViewById(R.id.cbChecked).performClick();
        // Clicking a group's checkbox collapses it, so Sales follows Delivery directly.
        assertEquals(asList("Delivery", "Sales"), rows(home).subList(1, 3));
        pick(home, R.id.btnViewMode, 2);
        // View mode 2 goes back to cards that show their group name.
        assertTrue(rows(home).contains(VAN + "|Delivery"));
    }

    @Test
    public void pullToRefreshEndsSpinnerAndKeepsSearchBoxAndListAgreeing() throws Exception {
        HomeActivity home = home("owner");
        ((EditText) header(home, R.id.etSearch)).setText("rita");
        ((BGARefreshLayoutWithHolder) home.findViewById(R.id.lRefresh)).beginRefreshing();
        assertEquals(View.VISIBLE, header(home, R.id.pbRefreshing).getVisibility());
        until(() -> idle(home));
        assertEquals(View.GONE, header(home, R.id.pbRefreshing).getVisibility());
        // Either outcome passes as long as the box and the list agree: an empty box gives all five
        // rows, a kept "rita" gives the header and Truck 2.
        assertEquals(texts(header(home, R.id.etSearch)).isEmpty() ? 5 : 2, rows(home).size());
    }

    @Test
    public void vehicleUpdateAfterASearchWithoutMatchesReloadsTheList() throws Exception {
        HomeActivity home = home("owner");
        ((EditText) header(home, R.id.etSearch)).setText("null");
        // This broadcast makes the home screen reload its vehicles, even while the search matches
        // nothing.
        home.sendBroadcast(new Intent("com.obromex.updateVehicles"));
        until(() -> rows(home).size() == 5);
        assertEquals(5, rows(home).size());
    }

    @Test
    public void bannerMapButtonAndFirstSignInDialog() throws Exception {
        // Signing in first creates prefs so the flag can be set before home() opens the screen.
        signIn("owner");
        prefs.edit().putBoolean("first_sign_in", true).commit();
        HomeActivity home = home("owner");
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(FirstSignInDialog.class.getSimpleName()));
        // Showing the dialog clears the flag, so it appears only once.
        assertFalse(prefs.getBoolean("first_sign_in", true));

        home.findViewById(R.id.btnUp).performClick();
        assertEquals(new ComponentName(home, DriversLocationsActivity.class), shadowOf(home).getNextStartedActivity().getComponent());
        home.findViewById(R.id.vwSetupDrivers).performClick();
        Intent setup = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName(home, SetupDriversActivity.class), setup.getComponent());
        // The setup banner opens SetupDriversActivity with isDriver set to true.
        assertTrue(setup.getBooleanExtra("isDriver", false));
        home.findViewById(R.id.btnSetupDriversClose).performClick();
        assertEquals("", text(home, R.id.vwSetupDrivers));
        // Closing the banner stores a time, so the stored value is above 0.
        assertTrue(prefs.getLong("SETUP_DRIVERS_FOOTER_CLOSED", 0) > 0);
    }

    @Test
    public void networkFailureShowsTheErrorAndTheStoredList() throws Exception {
        home("owner");
        // The first home() call has already stored a list; only then is the server URL made
        // unreachable.
        prefs.edit().putString("url", "http://127.0.0.1:1").commit();
        HomeActivity home = start(HomeActivity.class);
        // Waits for both an error message and stored rows beyond the header.
        until(() -> !text(home, R.id.tvError).isEmpty() && rows(home).size() > 1);
        assertTrue(rows(home).contains(CAR + "|Sales"));
    }

    @Test
    public void filterRules() {
        // Gson accepts the unquoted names; the van is in a trip and the empty car is not.
        Vehicle van = new Gson().fromJson("{name: 'Van', inTrip: true}", Vehicle.class), car = new Vehicle();
        List<List<Vehicle>> shown = new ArrayList<>();
        // Each time the filter publishes a result, shown::add records it.
        VehicleFilter filter = new VehicleFilter(shown::add);
        filter.setVehicles(asList(van, car));
        filter.setFilterOption(VehicleFilter.FilterOption.CURRENTLY_DRIVING);
        filter.setQuery("car");
        filter.setVehicles(asList(car));
        // One entry per call: both vehicles, then only the in-trip van, then null after "car"
        // matches no driving vehicle, then an empty list once only the car remains.
        assertEquals(asList(asList(van, car), asList(van), null, asList()), shown);
    }

    DriverActivity open(int row) throws Exception {
        HomeActivity home = home("owner");
        // Row 0 is the header, so row 1 is the first vehicle card.
        row(home, R.id.rvGroups, row).findViewById(R.id.card_vehicle_main_view).performClick();
        return loaded(Fleet.follow(home));
    }

    static DriverActivity loaded(Activity screen) throws Exception {
        // Done once the progress bar is gone and at least one tab exists.
        until(() -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE && !tabs(screen).isEmpty());
        return (DriverActivity) screen;
    }

    /** The tab indicators in the tab bar. */
    static List<View> tabViews(Activity screen) {
        TabWidget bar = ((TabHost) screen.findViewById(android.R.id.tabhost)).getTabWidget();
        List<View> tabs = new ArrayList<>();
        for (int i = 0; i < bar.getTabCount(); i++) tabs.add(bar.getChildTabViewAt(i));
        return tabs;
    }

    static List<String> tabs(Activity screen) {
        List<String> titles = new ArrayList<>();
        for (View tab : tabViews(screen)) titles.add(texts(tab));
        return titles;
    }

    static int icon(Activity screen, int tab) {
        // Returns the drawable resource id of the tab's icon.
        return shadowOf(((ImageView) tabViews(screen).get(tab).findViewById(R.id.imageIcon)).getDrawable()).getCreatedFromResId();
    }

    static Fragment tab(DriverActivity screen, String title) {
        // Each tab fragment is tagged with its tab title.
        return screen.getSupportFragmentManager().findFragmentByTag(title);
    }

    @Test
    public void listCardOpensVehicleTabsDiagnosticsAndDetails() throws Exception {
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(41.8789);
        phone.setLongitude(-87.6359);
        // A last known GPS fix and the fine location permission let the card show the distance
        // from the phone.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        DriverActivity screen = open(1);
        assertEquals(asList("Driver", "Trips", "Driver Score", "Vehicle Health", "Limits"), tabs(screen));
        // The Vehicle Health icon switches to the alert icon only after diagnostics load, so both
        // are awaited.
        until(() -> icon(screen, 3) == R.drawable.ic_tab_diagnostics_alerts && !text(screen, R.id.tvDiagnostics).isEmpty());
        assertEquals(R.drawable.ic_tab_diagnostics_alerts, icon(screen, 3));
        assertEquals("Parked|Mar 6, 2019, 5:40 PM|Navy Pier, 600 E Grand Ave, Chicago, IL|1.6 miles from you", text(screen, R.id.infoTrip));
        assertEquals("Parked|Mar 6, 2019, 5:40 PM|Fuel: 62%|Diagnostic issues: 2|Alerts: 2|Last status: Mar 6, 2019, 6:05 PM",
                text(screen, R.id.scrollView));
        // Drawable levels run from 0 to 10000, so 62% fuel gives 6200.
        assertEquals(6200, ((ImageView) screen.findViewById(R.id.ivFuel)).getDrawable().getLevel());
        // A fresh MapHost records only the calls onMapReady makes; one vehicle with a position
        // gives one marker.
        MapHost host = MapHost.install();
        ((DriverDetailsFragment) tab(screen, "Driver")).onMapReady(host.map());
        assertEquals(1, host.argsOf("addMarker").size());
    }

    @Test
    public void tabsSitSideBySideInTheTabBarAndSwitchTheContent() throws Exception {
        DriverActivity screen = open(1);
        View root = screen.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 720x1280, so tab positions can be
        // compared.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        List<View> tabs = tabViews(screen);
        // The first and fifth tab share one top edge and the first ends before the second begins,
        // so all tabs sit on one row.
        assertTrue(tabs.get(0).getTop() == tabs.get(4).getTop() && tabs.get(0).getRight() <= tabs.get(1).getLeft());
        tabs.get(1).performClick();
        until(() -> tab(screen, "Trips") != null && tab(screen, "Trips").isVisible());
        // Switching to Trips detaches the Driver fragment rather than keeping it shown.
        assertTrue(tab(screen, "Trips").isVisible() && tab(screen, "Driver").isDetached());
    }

    @Test
    public void vehicleWithoutFixOrValuesHidesItsRowsAndGetsNoMarker() throws Exception {
        // Truck 4: driver settings of its own, no position, status time, fuel or device heartbeat.
        DriverActivity screen = open(4);
        // Truck 4's own settings give it an Alerts tab in place of Limits.
        assertEquals(asList("Driver", "Trips", "Driver Score", "Vehicle Health", "Alerts"), tabs(screen));
        until(() -> !text(screen, R.id.tvDiagnostics).isEmpty());
        assertEquals("Parked|No diagnostic issues|Alerts: 0", text(screen, R.id.sf_details_root));
        MapHost host = MapHost.install();
        ((DriverDetailsFragment) tab(screen, "Driver")).onMapReady(host.map());
        // With no position there is neither a marker nor a camera move.
        assertEquals(0, host.argsOf("addMarker").size() + host.argsOf("moveCamera").size());
    }

    @Test
    public void limitsTabOpensDrivingLimitsWithTheServersSpeedMonitor() throws Exception {
        DriverActivity screen = open(1);
        tabViews(screen).get(4).performClick();
        until(() -> tab(screen, "Limits") != null && tab(screen, "Limits").isVisible());
        while (shadowOf(screen).getNextStartedActivity() != null) ; // the location permission request
        screen.findViewById(R.id.btnDrivingLimits).performClick();
        // peek leaves the intent queued so the next line can take it.
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent limits = shadowOf(screen).getNextStartedActivity();
        assertEquals(new ComponentName(screen, DrivingLimitsActivity.class), limits.getComponent());
        assertTrue(limits.getBooleanExtra("speed_monitor", false));
    }

    @Test
    public void trackingScheduleTextHasOneSpace() throws Exception {
        signIn("driver");
        Activity screen = Robolectric.buildActivity(TrackingSettingsActivity.class, new Intent().putExtra("driver_id", 2L)).setup().get();
        until(() -> screen.findViewById(R.id.vwProgress).getVisibility() == View.GONE);
        // The schedule text has one space before the day, which starts with "M".
        assertTrue(text(screen, R.id.tvResumeInfo).startsWith("Tracking will resume M"));
    }

    @Test
    public void settingsAndVehicleDecideTheTabs() throws Exception {
        // Car 3: no limits, no alerts, and its driver settings turn scoring and diagnostics off.
        DriverActivity screen = open(3);
        assertEquals(asList("Driver", "Trips", "Alerts"), tabs(screen));
        // With three tabs, Alerts is at position 2, and a vehicle without alerts gets the green
        // icon.
        assertEquals(R.drawable.bg_green_alert, icon(screen, 2));
    }

    @Test
    public void singleVehicleDriverIsSentOnAndBackGoesToFirstTab() throws Exception {
        signIn("driver");
        HomeActivity home = start(HomeActivity.class);
        // A driver with one vehicle is sent straight on, so the home screen finishes itself.
        until(home::isFinishing);
        DriverActivity screen = loaded(Fleet.follow(home));
        assertEquals(11, screen.getIntent().getLongExtra("_id", 0));
        // A driver sees "Your Score" instead of "Driver Score".
        assertEquals(asList("Driver", "Trips", "Your Score", "Vehicle Health", "Alerts"), tabs(screen));
        TabHost tabHost = screen.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(2);
        // Back from another tab returns to the first tab rather than leaving the screen.
        screen.onBackPressed();
        assertEquals(0, tabHost.getCurrentTab());
    }

    @Test
    public void driverScreenOpenedWithAnotherIdKeepsTheOwnVehicleInTabsAndUpdates() throws Exception {
        signIn("driver");
        until(start(HomeActivity.class)::isFinishing);
        // The screen is opened for vehicle 12 while the driver's own vehicle is 11.
        DriverActivity screen = loaded(Robolectric.buildActivity(DriverActivity.class, new Intent().putExtra("_id", 12L)).setup().get());
        tabViews(screen).get(3).performClick();
        until(() -> tab(screen, "Vehicle Health") != null && tab(screen, "Vehicle Health").isVisible());
        while (shadowOf(screen).getNextStartedActivity() != null) ; // the location permission request
        screen.findViewById(R.id.btnHealthAlerts).performClick();
        // The health alerts button opens the driver's own vehicle, 11, not the one in the intent.
        assertEquals(11, shadowOf(screen).getNextStartedActivity().getLongExtra("_id", 0));

        Vehicle van = UBIApplication.getDataManager().findVehicle(11);
        van.setAddress("Union Station");
        // Saving the changed vehicle and then broadcasting makes the screen load the stored copy
        // again.
        UBIApplication.getDataManager().save("vehicles", "11", van);
        screen.sendBroadcast(new Intent("com.obromex.updateVehicles"));
        until(() -> "Union Station".equals(screen.getVehicle().getAddress()));
        assertEquals("Van 1|Union Station", screen.getVehicle().getName() + "|" + screen.getVehicle().getAddress());
    }

    @Test
    public void assignRowsShowDeviceDriverAndSetup() throws Exception {
        home("owner");
        Activity screen = start(SetupDriverActivity.class);
        List<String> rows = rows(screen, R.id.lvVehicles);
        String van = "Van 1|Device: SN11|Dan Driver|First trip taken";
        // Rows show the install type (device serial or smartphone), the driver and a setup state.
        assertTrue(rows.containsAll(asList(van, "Car 3|Smartphone|Driver3", "Truck 4|Device: SN14|Driver4|offline")));
        row(screen, R.id.lvVehicles, rows.indexOf(van)).performClick();
        assertEquals(112, shadowOf(screen).getLastRequestedPermission().requestCode);
    }

    @Test
    public void userRowsShowNameRoleAndWhoDrives() throws Exception {
        home("owner");
        Activity screen = start(UserActivity.class);
        // More than three rows means the user list has loaded.
        until(() -> rows(screen, R.id.lvUsers).size() > 3);
        assertEquals(asList("Maria Manning|owner", "Dan Driver|driver", "Rita Road|driver", "Dave Dispatch|dispatch"), rows(screen, R.id.lvUsers).subList(0, 4));
        assertFalse(row(screen, R.id.lvUsers, 0).findViewById(R.id.tvHasVehicle).isShown());
        // Only a user who drives a vehicle shows tvHasVehicle.
        assertTrue(row(screen, R.id.lvUsers, 1).findViewById(R.id.tvHasVehicle).isShown());
    }

    @Test
    public void obdDeviceRowsShowVehiclesToInstall() throws Exception {
        signIn("owner");
        Activity screen = start(SetupDriversActivity.class);
        until(() -> rows(screen, R.id.recycler_view).toString().contains("install"));
        List<String> rows = rows(screen, R.id.recycler_view);
        // Every row offering an install is clicked; the result then appears in a second list,
        // recyclerView, not recycler_view.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains("install")) row(screen, R.id.recycler_view, i).performClick();
        assertEquals(asList("Truck 4|Device: SN14"), rows(screen, R.id.recyclerView));
    }
}
