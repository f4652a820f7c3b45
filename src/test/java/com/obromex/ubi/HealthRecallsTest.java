/*
 * Robolectric tests open RecallsListActivity and VehicleHealthAlertsActivity for vehicles 11, 12
 * and 13 after Fleet.signIn, then read back what their RecyclerViews show. Each screen is built
 * with the vehicle id in the "_id" extra and polled through Fleet.await until its rows arrive.
 * Each row is reduced to its first visible non-button text, so a whole list compares as a list of
 * strings. Most tests first store the vehicle list so screens can look up a name; one deliberately
 * skips that. The last test points the "url" preference at an unreachable port after loading, so
 * reopened screens must rely on stored copies.
 */
package com.obromex.ubi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.obromex.Fleet;
import com.obromex.dd.networking.requests.GetVehiclesRequest;
import com.obromex.tdrive.fleet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recalls list and detail, and vehicle health alerts, against the fleet server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HealthRecallsTest {

    /**
     * With storeVehicles false no vehicle list is stored, which the delete test needs so the
     * vehicle-name lookup fails.
     */
    private static void signIn(boolean storeVehicles) throws Exception {
        Fleet.signIn("owner", "");
        // As the home screen does before a vehicle's screens can be opened.
        if (storeVehicles) new GetVehiclesRequest().loadDataFromNetwork();
    }

    /**
     * setup() runs create, start and resume before returning; the controller itself is returned so
     * a test can later pause and resume the same screen.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, long vehicleId) throws Exception {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("_id", vehicleId)).setup();
    }

    /** Waits out RoboSpice's retries too. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Calls Fleet.await at most four times and stops as soon as the condition holds; it never
        // fails by itself, so a condition that never holds surfaces only in the asserts that
        // follow.
        for (int i = 0; i < 4 && !condition.getAsBoolean(); i++) Fleet.await(condition);
    }

    /**
     * Depth-first search for the first visible TextView; a hidden view returns null without its
     * children being searched, so text inside a GONE container never counts.
     */
    private static TextView firstText(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // Button extends TextView, so it is excluded explicitly; otherwise a row's delete button
        // label could be taken as the row's text.
        if (v instanceof TextView && !(v instanceof Button)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = firstText(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    /** Each row's first shown text: header title, recall or alert code, placeholder. */
    private static List<String> rows(Activity screen, int list) {
        // Running pending main-looper tasks first lets adapter updates posted after a response
        // reach the RecyclerView before its children are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = screen.findViewById(list);
        List<String> out = new ArrayList<>();
        // Only attached child views are read, so rows outside the laid-out area are missing; the
        // h2000dp qualifier gives a tall screen so every row fits. A row with no visible text
        // makes this call throw.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(firstText(rv.getChildAt(i)).getText().toString());
        return out;
    }

    private static View row(Activity screen, int list, String text) {
        RecyclerView rv = screen.findViewById(list);
        // Returns the first row whose first text matches exactly, so for a repeated text the upper
        // occurrence wins.
        for (int i = 0; i < rv.getChildCount(); i++) if (firstText(rv.getChildAt(i)).getText().equals(text)) return rv.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Vehicle 11's recalls: a header, two current recalls, a second header, then one past recall,
     * five rows in all.
     */
    private static final List<String> RECALLS_11 = Arrays.asList("Current Recalls", "17V123000", "19V042000", "Recall History", "16V456000");
    /**
     * "Battery voltage low" appears under both headers, so these lists are compared by position
     * rather than as sets.
     */
    private static final List<String> ALERTS_11 = Arrays.asList("Vehicle Alerts", "Battery voltage low", "P0420", "Past Alerts", "Battery voltage low", "P0300");

    @Test
    public void recallsListShowsCurrentThenHistory() throws Exception {
        signIn(true);
        RecallsListActivity screen = open(RecallsListActivity.class, 11).get();
        Fleet.await(() -> rows(screen, R.id.rvRecalls).size() == 5);
        assertEquals("Van 1", text(screen, R.id.tvName));
        assertEquals(RECALLS_11, rows(screen, R.id.rvRecalls));
        // Only current recalls can be swiped open to reach delete; a history row has swiping
        // turned off.
        assertTrue(((SwipeLayout) row(screen, R.id.rvRecalls, "17V123000")).isSwipeEnabled());
        assertFalse(((SwipeLayout) row(screen, R.id.rvRecalls, "16V456000")).isSwipeEnabled());
    }

    @Test
    public void tappedRecallOpensInSettingsTimeZone() throws Exception {
        signIn(true);
        // commit() writes the offset synchronously before the list opens, so the detail screen
        // formats its date with it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("time_zone_offset", "GMT+02:00").commit();
        RecallsListActivity list = open(RecallsListActivity.class, 11).get();
        Fleet.await(() -> rows(list, R.id.rvRecalls).size() == 5);
        // The click goes to lContent, the row's content view, which opens the recall screen.
        row(list, R.id.rvRecalls, "19V042000").findViewById(R.id.lContent).performClick();
        // Fleet.follow hands back the recall screen that the list started.
        Activity recall = Fleet.follow(list);
        assertEquals(recall.getColor(R.color.RecallActivity_action_bar), ((ColorDrawable) recall.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals("Recall for Van 1", text(recall, R.id.tvVehicleName));
        assertEquals("Recall ID: 19V-042", text(recall, R.id.tvCode));
        // 2019-02-28T23:30:00 GMT is March 1st at GMT+02:00.
        assertEquals("Recall date: 03/01/2019", text(recall, R.id.tvStatus));
        LinearLayout info = recall.findViewById(R.id.llInfoList);
        // The info list gets one row per non-empty field, so two fields with one empty leave a
        // single row.
        assertEquals(1, info.getChildCount()); // the empty corrective action gets no row
        assertEquals("Reduced visibility", ((TextView) info.getChildAt(0).findViewById(R.id.tvText)).getText().toString());
        assertEquals(0, ((LinearLayout) recall.findViewById(R.id.llList)).getChildCount());
    }

    @Test
    public void deletedRecallLeavesCurrentEvenWithoutStoredVehicle() throws Exception {
        // With no stored vehicle the name lookup fails; the delete must still name the screen's vehicle.
        signIn(false);
        RecallsListActivity screen = open(RecallsListActivity.class, 12).get();
        // The header check below needs at least the recall row in place, so waiting for it is
        // enough.
        Fleet.await(() -> rows(screen, R.id.rvRecalls).contains("19V077000"));
        assertEquals("Current Recalls", rows(screen, R.id.rvRecalls).get(0));
        row(screen, R.id.rvRecalls, "19V077000").findViewById(R.id.btnDelete).performClick();
        // The "Recall History" header only appears once a recall has moved out of the current
        // group.
        Fleet.await(() -> rows(screen, R.id.rvRecalls).contains("Recall History"));
        List<String> rows = rows(screen, R.id.rvRecalls);
        // The row list is the assert message so a failure prints the order; e.g. header at index 2
        // requires the deleted recall at index 3.
        assertEquals(rows.toString(), rows.indexOf("Recall History") + 1, rows.indexOf("19V077000"));
    }

    @Test
    public void alertsShowActiveThenPast() throws Exception {
        signIn(true);
        VehicleHealthAlertsActivity screen = open(VehicleHealthAlertsActivity.class, 11).get();
        Fleet.await(() -> rows(screen, R.id.rvDTCs).size() == 6);
        assertEquals("Van 1", text(screen, R.id.tvName));
        assertEquals(ALERTS_11, rows(screen, R.id.rvDTCs));
        RecyclerView rv = screen.findViewById(R.id.rvDTCs);
        // Positions 0 and 3 are the two headers and have no icon, so only the four alert rows are
        // read; the header slots stay 0.
        int[] icons = new int[6];
        for (int i : new int[]{1, 2, 4, 5})
            icons[i] = shadowOf(((ImageView) rv.getChildAt(i).findViewById(R.id.iv_health_alerts)).getDrawable()).getCreatedFromResId();
        // A current DTC gets the red icon while a past alert gets the grey one.
        assertEquals(R.drawable.ic_health_alert_red, icons[2]);
        assertEquals(R.drawable.health_alert_grey, icons[5]);
        // The battery alert has no description to expand, so its arrow is hidden.
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.iv_health_alerts_arrow).getVisibility());
        assertFalse(((TextView) rv.getChildAt(5).findViewById(R.id.tvTimeAgo)).getText().toString().isEmpty());
    }

    @Test
    public void dtcRowExpandsCollapsesAndReloadsCollapsed() throws Exception {
        signIn(true);
        ActivityController<VehicleHealthAlertsActivity> controller = open(VehicleHealthAlertsActivity.class, 11);
        VehicleHealthAlertsActivity screen = controller.get();
        Fleet.await(() -> rows(screen, R.id.rvDTCs).size() == 6);
        View dtc = row(screen, R.id.rvDTCs, "P0420");
        TextView description = dtc.findViewById(R.id.tvDescription);
        View arrow = dtc.findViewById(R.id.iv_health_alerts_arrow);
        dtc.findViewById(R.id.health_alerts_container).performClick();
        // Idling 500 ms lets the expand animation finish before rotation and visibility are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("Catalyst system efficiency below threshold", description.getText().toString());
        assertEquals(90f, arrow.getRotation(), 0);
        dtc.findViewById(R.id.health_alerts_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, description.getVisibility());
        assertEquals(0f, arrow.getRotation(), 0);
        // Expanded again, then the resume reload brings fresh, collapsed alerts: the arrow turns back too.
        dtc.findViewById(R.id.health_alerts_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Pausing then resuming makes the screen load its alerts again.
        controller.pause().resume();
        // The row is looked up again because the reload can bind different views to each position.
        Fleet.await(() -> row(screen, R.id.rvDTCs, "P0420").findViewById(R.id.tvDescription).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, row(screen, R.id.rvDTCs, "P0420").findViewById(R.id.iv_health_alerts_arrow).getRotation(), 0);
    }

    @Test
    public void rowReusedForAnotherAlertHasNoDtcAction() throws Exception {
        signIn(true);
        VehicleHealthAlertsActivity screen = open(VehicleHealthAlertsActivity.class, 11).get();
        Fleet.await(() -> rows(screen, R.id.rvDTCs).size() == 6);
        RecyclerView rv = screen.findViewById(R.id.rvDTCs);
        View dtc = row(screen, R.id.rvDTCs, "P0420");
        // RecyclerView binds a row that showed the DTC alert to the battery alert.
        rv.getAdapter().onBindViewHolder(rv.getChildViewHolder(dtc), 1);
        dtc.findViewById(R.id.health_alerts_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, dtc.findViewById(R.id.tvDescription).getVisibility());
    }

    @Test
    public void emptyListsShowTheirPlaceholders() throws Exception {
        signIn(true);
        VehicleHealthAlertsActivity alerts = open(VehicleHealthAlertsActivity.class, 12).get();
        RecallsListActivity recalls = open(RecallsListActivity.class, 13).get();
        // Both screens load at once, so one wait covers both: the alerts list needs four rows and
        // the recalls placeholder must be visible.
        Fleet.await(() -> rows(alerts, R.id.rvDTCs).size() == 4 && recalls.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        // Vehicle 12 has no current alerts, so a "No alerts" placeholder row sits under the first
        // header.
        assertEquals(Arrays.asList("Vehicle Alerts", "No alerts", "Past Alerts", "Coolant temperature high"), rows(alerts, R.id.rvDTCs));
        assertEquals("There are no recalls for this vehicle.", text(recalls, R.id.tvNoData));
        assertEquals(0, rows(recalls, R.id.rvRecalls).size());
    }

    @Test
    public void withServerDownScreensShowStoredCopiesAndDeleteShowsError() throws Exception {
        signIn(true);
        RecallsListActivity recalls = open(RecallsListActivity.class, 11).get();
        VehicleHealthAlertsActivity alerts = open(VehicleHealthAlertsActivity.class, 11).get();
        Fleet.await(() -> rows(recalls, R.id.rvRecalls).size() == 5 && rows(alerts, R.id.rvDTCs).size() == 6);
        // The preference changes only after both lists have loaded, so later requests fail while
        // stored copies already exist.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("url", "http://127.0.0.1:1").commit();
        Button delete = row(recalls, R.id.rvRecalls, "17V123000").findViewById(R.id.btnDelete);
        // The delete is sent while the server is unreachable.
        delete.performClick();
        RecallsListActivity recallsAgain = open(RecallsListActivity.class, 11).get();
        VehicleHealthAlertsActivity alertsAgain = open(VehicleHealthAlertsActivity.class, 11).get();
        // The button is disabled while the delete is in flight, so waiting for it to be enabled
        // again waits for the failure to come back.
        waitFor(() -> delete.isEnabled() && rows(recallsAgain, R.id.rvRecalls).size() == 5 && rows(alertsAgain, R.id.rvDTCs).size() == 6);
        assertEquals(RECALLS_11, rows(recallsAgain, R.id.rvRecalls));
        assertEquals(ALERTS_11, rows(alertsAgain, R.id.rvDTCs));
        assertTrue(delete.isEnabled());
        // The toast text is the assert message so an unexpected toast is printed on failure.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Request failed"));
        // The failed delete leaves the original list unchanged, with the recall still in the
        // current group.
        assertEquals(RECALLS_11, rows(recalls, R.id.rvRecalls));
    }
}
