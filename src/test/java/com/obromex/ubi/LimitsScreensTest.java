/*
 * Drives the driving-limits, boundary-map and tracking-schedule screens under Robolectric with a
 * signed-in user, and checks both what each screen shows and what the server holds afterward. Each
 * screen has a helper that opens it and waits for loading to end. A shown() overload flattens the
 * screen's visible state into one string, and small input helpers click rows, pick list items,
 * type values and set times. Tests compare those strings with expect(), which polls before
 * asserting. Saves are confirmed by clearing the cached copy and reopening, or by calling the
 * server request directly. Failed requests are provoked by swapping the "url" preference and then
 * restoring it.
 */
package com.obromex.ubi;

import android.app.*;
import android.content.*;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.afollestad.materialdialogs.*;
import com.google.android.gms.maps.internal.*;
import com.google.android.gms.maps.model.*;
import com.obromex.*;
import com.obromex.dd.*;
import com.obromex.dd.api.requests.DriverTrackingRequest;
import com.obromex.dd.networking.model.*;
import com.obromex.dd.networking.requests.*;
import com.obromex.ubi.customviews.BoundaryEditView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;

import static com.obromex.tdrive.fleet.R.id.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LimitsScreensTest {
    /**
     * Expected shown() strings for vehicle 11's limits: values first, then switches. OFF has three
     * values with the second switch off. ON adds the mileage value "200 miles" and turns that
     * switch on, so clicking btnToggle row 1 moves the screen from OFF to ON.
     */
    private static final String OFF = "50 mph|06:00 AM|08:00 PM|on|off|on|", ON = "50 mph|200 miles|06:00 AM|08:00 PM|on|on|on|";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signed in, with the vehicles stored as the home screen would. */
    private void signIn(String role) throws Exception {
        Fleet.signIn(role, "");
        new GetVehiclesRequest().loadDataFromNetwork();
    }

    /**
     * mapHost() sets this as a JVM-wide system property, so it is cleared after every test to keep
     * the next test on default spinner behaviour.
     */
    @After // default spinners
    public void resetSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private <T extends Activity> T open(Class<T> screen, Intent extras) {
        // putExtras copies the extras of the given intent into one aimed at the screen. setup()
        // takes the activity through create, start and resume, so its views exist and are visible
        // before the test reads them.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtras(extras)).setup().get();
    }

    private static <T extends View> List<T> views(View root, Class<T> type, int id) {
        List<T> found = new ArrayList<>();
        // Pre-order walk: a match is added before its children, so list order follows layout
        // order, which row() indexes rely on. An id of 0 matches any id. Views that are not shown,
        // including any under a hidden parent, are skipped.
        if (type.isInstance(root) && (id == 0 || root.getId() == id) && root.isShown()) found.add(type.cast(root));
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type, id));
        return found;
    }

    private static void until(Callable<Boolean> condition) throws InterruptedException {
        // Calls Fleet.await three times in a row to give slow first requests more time. An
        // exception thrown by the condition counts as false instead of ending the wait.
        for (int i = 0; i < 3; i++) Fleet.await(() -> { try { return condition.call(); } catch (Exception e) { return false; } });
    }

    private static void expect(String expected, Callable<String> actual) throws Exception {
        until(() -> expected.equals(actual.call()));
        // Asserting after the wait reports both strings if the screen still differs.
        assertEquals(expected, actual.call());
    }

    private static Object dialogOf(View view) throws InterruptedException {
        // The dialog that was latest before the click is kept, so the wait can tell a newly opened
        // dialog from it by identity.
        Object before = ShadowDialog.getLatestDialog();
        view.performClick();
        until(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sets hour (0 to 23) and minute on the picker, then presses its positive button so the screen
     * gets the time as from a user; 22, 30 shows as 10:30 PM on a 12-hour device.
     */
    private static void setTime(Object picker, int hour, int minute) {
        ((TimePickerDialog) picker).updateTime(hour, minute);
        ((TimePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private DrivingLimitsActivity limits() throws InterruptedException {
        // Without the cached rows the screen has to fetch from the server, so calling this again
        // after edits shows what the server saved.
        UBIApplication.getDataManager().clear("limits"); // rows from the server
        DrivingLimitsActivity screen = open(DrivingLimitsActivity.class, new Intent()
                .putExtra("vehicle", UBIApplication.getDataManager().findVehicle(11)).putExtra("speed_monitor", true));
        // Loading has ended once llProgress is GONE.
        Fleet.await(() -> screen.llProgress.getVisibility() == View.GONE);
        return screen;
    }

    private static String shown(DrivingLimitsActivity screen) {
        String out = "";
        // All value texts are collected before any switch, so switches always come last in the
        // string, whatever their place in the layout. Every entry ends with "|".
        for (TextView t : views(screen.contentLayout, TextView.class, 0)) if (t.getId() == tvValue || t.getId() == tvValue2) out += t.getText() + "|";
        // A disabled switch is marked "(disabled)". limitValueRules uses this to see a switch held
        // disabled right after a change and enabled again later.
        for (Switch s : views(screen.contentLayout, Switch.class, 0)) out += (s.isChecked() ? "on" : "off") + (s.isEnabled() ? "|" : "(disabled)|");
        return out;
    }

    /**
     * Returns the i-th shown view with that id, in layout order. With mileage off, tvValue 0 is
     * the speed and tvValue 1 the start time. Turning mileage on inserts its value, so tvValue 1
     * becomes the miles.
     */
    private static View row(DrivingLimitsActivity screen, int id, int i) {
        return views(screen.contentLayout, View.class, id).get(i);
    }

    private static void pick(Object list, int item) {
        RecyclerView rv = ((MaterialDialog) list).getRecyclerView();
        // Measuring and laying out the list in a 1000 by 9000 frame binds view holders for its
        // items. findViewHolderForAdapterPosition returns null for any item that was not laid out.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 9000);
        rv.findViewHolderForAdapterPosition(item).itemView.performClick();
    }

    /**
     * Types into the dialog's editValue field and presses the positive action, as a user entering
     * a number would.
     */
    private static void enter(Object dialog, String text) {
        ((TextView) ((MaterialDialog) dialog).getCustomView().findViewById(editValue)).setText(text);
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void drivingLimits() throws Exception {
        signIn("owner");
        DrivingLimitsActivity screen = limits();
        assertEquals(OFF, shown(screen));
        // Turns the mileage switch on, which adds its value row showing 200 miles.
        row(screen, btnToggle, 1).performClick();
        expect(ON, () -> shown(screen));
        // Picks item 7 of the speed list; the saved string below expects 65 mph from it.
        pick(dialogOf(row(screen, tvValue, 0)), 7);
        enter(dialogOf(row(screen, tvValue, 1)), "250");
        // tvValue2 row 0 is the only end-time value; 22, 30 shows as 10:30 PM.
        setTime(dialogOf(row(screen, tvValue2, 0)), 22, 30);
        String saved = "65 mph|250 miles|06:00 AM|10:30 PM|on|on|on|";
        expect(saved, () -> shown(screen));
        // limits() clears the cache and reopens the screen, so this checks that the server kept
        // all three edits.
        assertEquals(saved, shown(limits()));
    }

    @Test
    public void limitValueRules() throws Exception {
        signIn("owner");
        DrivingLimitsActivity screen = limits();
        pick(dialogOf(row(screen, tvValue, 0)), 4); // unchanged: rows enabled
        assertEquals(OFF, shown(screen));
        row(screen, btnToggle, 1).performClick();
        expect(ON, () -> shown(screen));
        enter(dialogOf(row(screen, tvValue, 1)), "200"); // unchanged
        assertEquals(ON, shown(screen));

        // a failed switch turns back; the next is sent
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The real url is kept so it can be restored once the failing request has been made.
        String url = prefs.getString("url", "");
        // Requests now fail, so the next click on the mileage switch is undone and ON stays.
        prefs.edit().putString("url", "http://127.0.0.1:1").commit();
        row(screen, btnToggle, 1).performClick();
        expect(ON, () -> shown(screen));
        prefs.edit().putString("url", url).commit();
        // With the url restored, this click reaches the server and turns mileage off.
        row(screen, btnToggle, 1).performClick();
        expect(OFF, () -> shown(screen));

        // a 24-hour device
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        DrivingLimitsActivity clock24 = limits();
        assertEquals("50 mph|06:00|20:00|on|off|on|", shown(clock24));
        // With mileage off, tvValue row 1 is the start time; 0, 15 shows as 00:15.
        setTime(dialogOf(row(clock24, tvValue, 1)), 0, 15);
        // Checked at once: the third switch is disabled while the change is applied, then expect
        // waits for it to be enabled again.
        assertEquals("50 mph|00:15|20:00|on|off|on(disabled)|", shown(clock24));
        expect("50 mph|00:15|20:00|on|off|on|", () -> shown(clock24));
    }

    @Test
    public void failedLimitValue() throws Exception { // the old value comes back, still on
        signIn("owner");
        DrivingLimitsActivity screen = limits();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url", "http://127.0.0.1:1").commit();
        // Item 7 would change the speed, but with requests failing the screen ends back at OFF.
        pick(dialogOf(row(screen, tvValue, 0)), 7);
        expect(OFF, () -> shown(screen));
    }

    @Test
    public void limitsGoneOnServer() throws Exception { // last fetched without mileage; the server now has none
        signIn("owner");
        // Seeds the cache for vehicle 13 under the key "13:DRIVING" with only speed and
        // driving-time limits; Gson's JsonParser.parse reads leniently, so unquoted names and
        // single quotes are accepted. The screen is then opened without clearing, so it starts
        // from this entry.
        UBIApplication.getDataManager().save("limits", "13:DRIVING", new com.google.gson.JsonParser().parse("{limits:{constantMaxSpeed:"
                + "{type:constant_max_speed,enabled:true,speed:50},drivingTime:{type:driving_time,enabled:true,startTime:'06:00 AM',endTime:'08:00 PM'}}}"));
        DrivingLimitsActivity screen = open(DrivingLimitsActivity.class, new Intent()
                .putExtra("vehicle", UBIApplication.getDataManager().findVehicle(13)).putExtra("speed_monitor", true));
        // Two values and two switches: without a mileage limit, that value row is absent.
        String shown = "50 mph|06:00 AM|08:00 PM|on|on|";
        expect(shown, () -> shown(screen));
        row(screen, btnToggle, 1).performClick(); // refused: turned back
        expect(shown, () -> shown(screen));
    }

    private static MapHost mapHost() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // one event per selection
        // MapHost is installed after the property is set, so screens opened later use the real
        // spinner selection.
        return MapHost.install();
    }


    /**
     * Takes the listener last passed to setter on the fake map, so a re-registered listener
     * replaces earlier ones, and calls every public method of that name on it. setAccessible lets
     * the call through when the listener's class is not public, such as an anonymous class. setter
     * must have been called at least once.
     */
    private static void fire(MapHost host, String setter, String method, Object... args) throws Exception {
        List<Object[]> set = host.argsOf(setter);
        Object listener = set.get(set.size() - 1)[0];
        for (Method m : listener.getClass().getMethods()) if (m.getName().equals(method)) { m.setAccessible(true); m.invoke(listener, args); }
    }

    private static void tap(MapHost host, double... latLngs) throws Exception {
        // Coordinates come in latitude, longitude pairs and each pair becomes one map click, so
        // the count must be even; four pairs trace the corners of a rectangle.
        for (int i = 0; i < latLngs.length; i += 2) fire(host, "setOnMapClickListener", "onMapClick", new LatLng(latLngs[i], latLngs[i + 1]));
    }

    private GeofenceActivity geofences(MapHost host) throws Exception {
        // Waits until the screen has registered a map-loaded callback and drawn at least one
        // polygon, then fires onMapLoaded so the screen acts as it would after a real map load.
        GeofenceActivity screen = open(GeofenceActivity.class, new Intent().putExtra("_id", 11L));
        Fleet.await(() -> host.calls.contains("setOnMapLoadedCallback") && host.calls.contains("addPolygon"));
        fire(host, "setOnMapLoadedCallback", "onMapLoaded");
        return screen;
    }

    private static String shown(GeofenceActivity screen) {
        Spinner spinner = screen.findViewById(type_spinner);
        ListView rows = screen.findViewById(list);
        // Reads the button label, the type spinner's selection or "-" when the spinner is hidden,
        // then each boundary row's name. Rows are built through the adapter's getView, so no
        // layout pass is needed.
        String out = ((TextView) screen.findViewById(btnSave)).getText() + " " + (spinner.isShown() ? spinner.getSelectedItem() : "-");
        for (int i = 0; i < rows.getCount(); i++) out += "|" + ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(tvName)).getText();
        return out;
    }

    private static void select(GeofenceActivity screen, int id, int position) {
        // performItemClick also passes the position as the row id.
        if (id == list) ((ListView) screen.findViewById(id)).performItemClick(null, position, position);
        else ((Spinner) screen.findViewById(id)).setSelection(position);
        // Runs main-looper work due within one second, so the screen's selection handlers run
        // before the next step.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Reads vehicle 11's boundaries straight from the server, bypassing the screen, as name, start
     * time and days per boundary.
     */
    private static String stored() throws Exception {
        String out = "";
        for (BoundaryItem b : new VehicleLimitsRequest(11, VehicleLimitsRequest.LimitType.BOUNDARIES).loadDataFromNetwork().getLimits().getBoundaries())
            out += b.getName() + " " + b.getStartTime() + " " + b.getDays() + ";";
        return out;
    }

    @Test
    public void boundaries() throws Exception {
        signIn("owner");
        MapHost host = mapHost();
        GeofenceActivity screen = geofences(host);
        View button = screen.findViewById(btnSave);
        // One boundary, Downtown, exists at the start; the button reads Add and the spinner is
        // hidden.
        assertEquals("Add -|Downtown, Allowed", shown(screen));
        button.performClick();
        // The four corners tapped between the Add and Finish clicks make the new boundary's
        // outline.
        tap(host, 41.90, -87.70, 41.90, -87.66, 41.86, -87.66, 41.86, -87.70);
        button.performClick(); // Finish
        // Spinner position 1 is Restricted, as the row name below shows.
        select(screen, type_spinner, 1);
        MaterialDialog save = (MaterialDialog) dialogOf(button);
        BoundaryEditView edit = (BoundaryEditView) save.getCustomView();
        // Sets the time window, then clicks day child 5 of llBoundaryDays, which stored() shows as
        // "sat" at the end.
        edit.setStartTime("07:00 AM");
        edit.setEndTime("07:00 PM");
        ((ViewGroup) edit.findViewById(llBoundaryDays)).getChildAt(5).performClick();
        save.getActionButton(DialogAction.POSITIVE).performClick();
        // The new boundary is named Boundary 2; with none loaded, boundariesNotLoaded gets
        // Boundary 1.
        expect("Add -|Downtown, Allowed|Boundary 2, Restricted", () -> shown(screen));

        // With row 1 selected, switching the spinner to position 0 and pressing the button saves
        // the type change for that boundary.
        select(screen, list, 1);
        select(screen, type_spinner, 0);
        button.performClick(); // Save
        expect("Add -|Downtown, Allowed|Boundary 2, Allowed", () -> shown(screen));
        // Selecting the row again and clicking the button opens the details dialog, where the name
        // is changed.
        select(screen, list, 1);
        MaterialDialog details = (MaterialDialog) dialogOf(button);
        ((TextView) details.getCustomView().findViewById(etBoundaryName)).setText("Suburb");
        details.getActionButton(DialogAction.POSITIVE).performClick();
        String edited = "Add -|Downtown, Allowed|Suburb, Allowed";
        expect(edited, () -> shown(screen));
        // A fresh screen on a new fake map loads the same rows, so the edits reached the server.
        // The old screen and host stay in use below.
        GeofenceActivity reloaded = geofences(mapHost());
        expect(edited, () -> shown(reloaded));

        tap(host, 41.885, -87.625); // inside Downtown
        ((MaterialDialog) dialogOf(button)).getActionButton(DialogAction.NEGATIVE).performClick(); // Delete
        // Only Suburb is left, and the server holds the start time and day chosen when it was
        // created.
        expect("Add -|Suburb, Allowed", () -> shown(screen));
        assertEquals("Suburb 07:00 AM sat;", stored());
    }

    @Test
    public void boundariesBeforeMap() throws Exception {
        signIn("owner");
        MapHost host = mapHost();
        // Clears the static field zzcl of zzbz by reflection. The test then passes host.map() to
        // onMapReady itself.
        Field creator = zzbz.class.getDeclaredField("zzcl");
        creator.setAccessible(true);
        creator.set(null, null); // no map until the test hands one over
        UBIApplication.getDataManager().clear("limits");
        GeofenceActivity screen = open(GeofenceActivity.class, new Intent().putExtra("_id", 11L));
        // The boundary list loads from the server while there is still no map.
        until(() -> ((ListView) screen.findViewById(list)).getCount() == 1);
        screen.onMapReady(host.map());
        // Waits for the map-loaded callback to be registered but never fires it, so selection
        // happens before any map load.
        until(() -> host.calls.contains("setOnMapLoadedCallback"));
        select(screen, list, 0);
        // Selecting the row switches the button to Edit and shows the row's type in the spinner.
        assertEquals("Edit ALLOWED|Downtown, Allowed", shown(screen));
    }

    @Test
    public void boundariesNotLoaded() throws Exception {
        signIn("owner");
        MapHost host = mapHost();
        UBIApplication.getDataManager().clear("limits");
        // With no cache and failing requests, the screen loads no boundaries.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url", "http://127.0.0.1:1").commit();
        GeofenceActivity screen = open(GeofenceActivity.class, new Intent().putExtra("_id", 11L));
        until(() -> host.calls.contains("setOnMapLoadedCallback"));
        fire(host, "setOnMapLoadedCallback", "onMapLoaded");
        View button = screen.findViewById(btnSave);
        button.performClick();
        // Three taps outline a triangle.
        tap(host, 41.90, -87.70, 41.90, -87.66, 41.86, -87.66);
        button.performClick(); // Finish
        MaterialDialog save = (MaterialDialog) dialogOf(button);
        // With no boundaries loaded, the default name counts from 1.
        assertEquals("Boundary 1", ((TextView) save.getCustomView().findViewById(etBoundaryName)).getText().toString());
    }

    @Test
    public void lastBoundaryDeleted() throws Exception {
        signIn("owner");
        MapHost host = mapHost();
        GeofenceActivity screen = geofences(host);
        tap(host, 41.885, -87.625); // inside Downtown
        ((MaterialDialog) dialogOf(screen.findViewById(btnSave))).getActionButton(DialogAction.NEGATIVE).performClick(); // Delete
        expect("Add -", () -> shown(screen));
        // A fresh screen on a new map also shows no rows, so deleting the only boundary reached
        // the server.
        GeofenceActivity reloaded = geofences(mapHost());
        expect("Add -", () -> shown(reloaded));
    }

    private TrackingSettingsActivity tracking() throws InterruptedException {
        TrackingSettingsActivity screen = open(TrackingSettingsActivity.class, new Intent().putExtra("driver_id", 2L));
        // The schedule load has ended once vwProgress is GONE.
        Fleet.await(() -> screen.findViewById(vwProgress).getVisibility() == View.GONE);
        return screen;
    }

    private static String shown(TrackingSettingsActivity screen) {
        String out = ((TextView) screen.findViewById(tvTrackingState)).getText().toString();
        // Each day check box adds its label when checked and "-" otherwise, in layout order from
        // Mon to Sun.
        for (CheckBox day : days(screen)) out += day.isChecked() ? " " + day.getText() : " -";
        return out;
    }

    private static List<CheckBox> days(TrackingSettingsActivity screen) {
        return views(screen.findViewById(flScheduleDaysParent), CheckBox.class, 0);
    }

    private static TrackingSchedule schedule() throws Exception {
        // Reads driver 2's schedule straight from the server.
        return new DriverTrackingRequest(2).loadDataFromNetwork().getSchedule();
    }

    /** Clicks when the progress cover (no input) is gone; waits for it. */
    private static void click(TrackingSettingsActivity screen, View view) throws Exception {
        // Waiting for the cover both before and after the click makes each click land on an idle
        // screen, and makes its save finish before the next step.
        Callable<Boolean> idle = () -> screen.findViewById(vwProgress).getVisibility() == View.GONE;
        until(idle);
        view.performClick();
        until(idle);
    }

    @Test
    public void trackingNotLoaded() throws Exception { // a broadcast and taps before the schedule loads change nothing
        signIn("driver");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url", "http://127.0.0.1:1").commit();
        TrackingSettingsActivity screen = tracking();
        String before = shown(screen);
        // A tracking-state broadcast that arrives before loading must not refresh the display.
        app.sendBroadcast(new Intent("com.obromex.tracking.state"));
        screen.findViewById(tvStartTime).performClick();
        days(screen).get(0).performClick();
        // Runs queued main-thread work so the broadcast and the clicks take effect before
        // comparing.
        ShadowLooper.idleMainLooper();
        assertEquals(before, shown(screen));
    }

    @Test
    public void trackingSchedule() throws Exception {
        signIn("driver");
        TrackingSettingsActivity screen = tracking();
        // The driver starts on a schedule of Monday to Friday.
        assertEquals("Tracking is SCHEDULED. Mon Tue Wed Thu Fri - -", shown(screen));
        click(screen, screen.findViewById(always_on_container));
        // Always on keeps the day boxes unchanged, and the server now reports always_on.
        assertEquals("Tracking is ALWAYS ON. Mon Tue Wed Thu Fri - - always_on", shown(screen) + " " + schedule().getMode());
        click(screen, screen.findViewById(schedule_container));
        setTime(dialogOf(screen.findViewById(tvStartTime)), 7, 30);
        // Days start as Mon to Fri. Clicks at indexes 0 to 3 clear Mon to Thu. The click on index
        // 4 finds Fri as the only checked day and leaves it. Index 6 adds Sun, leaving friday and
        // sunday.
        for (int i : new int[]{0, 1, 2, 3, 4, 6}) click(screen, days(screen).get(i)); // Fri, the last day, stays
        assertEquals("schedule [friday, sunday]", schedule().getMode() + " " + schedule().getDays());
        click(screen, screen.findViewById(auto_restart_container));
        // Choosing auto-restart sends the mode restart.
        assertEquals("restart", schedule().getMode());
        click(screen, screen.findViewById(btnDisabled));
        TrackingSettingsActivity reloaded = tracking();
        // The reloaded screen shows the Fri and Sun days and the 07:30 AM start saved above.
        assertEquals("Tracking is SCHEDULED. - - - - Fri - Sun 07:30 AM", shown(reloaded) + " " + ((TextView) reloaded.findViewById(tvStartTime)).getText());
    }
}
