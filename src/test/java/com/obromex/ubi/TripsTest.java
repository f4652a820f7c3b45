/*
 * Tests of the trip screens: trip detail with its map, the trip log with its pie chart and HTML
 * export, and a vehicle's Trips tab, all served by the test server held in Fleet. MapHost.install
 * records map calls, and tests read them back by method name through host.argsOf: polylines,
 * markers, z-indexes, and the callbacks the screen registers, which the tests then invoke by hand,
 * such as map loaded or marker clicked. Some tests hold the lock of Fleet's server object while
 * the screen opens, to see what it shows before the server's data arrives. Tests that change
 * server data set it back at the end.
 */
package com.obromex.ubi;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.internal.zzal;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obromex.Fleet;
import com.obromex.MapHost;
import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.requests.CategoriesStateRequest;
import com.obromex.dd.networking.requests.GetVehiclesRequest;
import com.obromex.dd.networking.requests.TripDetailsRequest;
import com.obromex.dd.networking.requests.TripMineRequest;
import com.obromex.dd.networking.requests.TripRefreshRequest;
import com.obromex.dd.networking.requests.TripTagUpdateRequest;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.customviews.PieChartView;
import com.obromex.ubi.customviews.InfoDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trip detail, trip log and the trips list, run against the fleet server replacement. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {
    /**
     * Set anew by each signIn, so it records only the calls of the current test's screen.
     */
    private MapHost host;

    @Test
    public void detailDrawsPathMarkersStatsAndEvents() throws Exception {
        // open waits for the events, the tag and every pending request, so the assertions below
        // see the finished screen.
        TripDetailActivity screen = open("owner", 11, 501);
        Fleet.await(() -> markers().contains("Depot") && text(screen.findViewById(R.id.feedback_container)).length() > 0);
        // The last two addPolyline calls draw the whole path and then the part over the limit.
        List<Object[]> lines = host.argsOf("addPolyline");
        assertEquals(6, ((PolylineOptions) lines.get(lines.size() - 2)[0]).getPoints().size());
        assertEquals(3, ((PolylineOptions) lines.get(lines.size() - 1)[0]).getPoints().size()); // over the 50 limit
        assertTrue(markers().containsAll(Arrays.asList("Depot", "Speeding", "Harsh braking")));
        // 3.00 km divided by 1.609 is 1.864, shown as 1.86 miles.
        assertEquals("1.86 miles", text(screen.findViewById(R.id.llTripDistance).findViewById(R.id.tvTripInfoValue))); // 3.00 km
        String events = text(screen.findViewById(R.id.events_container));
        assertTrue(events, events.contains("Speeding\nMillennium Park") && events.contains("Harsh braking\nNavy Pier"));
        // The feedback section begins with its heading.
        assertEquals("Feedback", text(screen.findViewById(R.id.feedback_container)).substring(0, 8));
    }

    @Test
    public void tagChangeReachesServerAndStore() throws Exception {
        TripDetailActivity screen = open("owner", 11, 502);
        screen.findViewById(R.id.btnTagTrip).performClick();
        Fleet.await(() -> screen.getSupportFragmentManager().findFragmentByTag("TripTagsDialog") != null);
        MaterialDialog dialog = (MaterialDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("TripTagsDialog")).getDialog();
        RecyclerView items = dialog.getRecyclerView();
        // Waits for all four tags, then lays the list out so view holders exist for the click.
        Fleet.await(() -> items.getAdapter().getItemCount() == 4);
        layout(items);
        // The tag at position 2 has id 3; the change must reach both the local store and the
        // server.
        items.findViewHolderForAdapterPosition(2).itemView.performClick();
        Fleet.await(() -> UBIApplication.getDataManager().getTrip(502).getTagId() == 3);
        assertEquals(3, UBIApplication.getDataManager().getTrip(502).getTagId());
        assertEquals(3, serverTrip(11, 502).getTagId());
        assertEquals("Commute", text(screen.findViewById(R.id.btnTagTrip)));
        // dark title on the light orange tag
        assertEquals(screen.getColor(R.color.black), ((TextView) screen.findViewById(R.id.btnTagTrip).findViewById(R.id.tvTripButtonTitle)).getCurrentTextColor());
        new TripTagUpdateRequest(11, 502, 2).loadDataFromNetwork(); // as it was, for the other tests
    }

    @Test
    public void notMineReachesServerAndStoreAndKeepsMonitor() throws Exception {
        Fleet.signIn("owner", "");
        // Vehicle 13 is stored as the current vehicle before the screen opens; role null keeps
        // open from signing in again.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("vehicle_id", 13).commit();
        TripDetailActivity screen = open(null, 13, 505);
        assertTrue(text(screen.findViewById(R.id.events_container)).contains("Monitor speeding\nMillennium Park"));
        // Recorded calls are cleared so monitorMarkers counts only the redraws after the tap.
        host.calls.clear();
        host.args.clear();
        screen.findViewById(R.id.btnNotMyDriving).performClick();
        ((MaterialDialog) dialog(screen)).getActionButton(DialogAction.POSITIVE).performClick();
        // redrawn with the monitor marker after the stored trip is re-read, and after the monitor state is re-read
        Fleet.await(() -> monitorMarkers() == 2);
        assertEquals(2, monitorMarkers());
        assertTrue(UBIApplication.getDataManager().getTrip(505).isNotMine());
        assertTrue(serverTrip(13, 505).isNotMine());
        // Marks the trip as mine again for the other tests.
        new TripMineRequest(false, 505, 13).loadDataFromNetwork();
    }

    @Test
    public void tripOpenedBeforeItsVehicleIsStoredLoadsOnceItIs() throws Exception {
        Fleet.signIn("owner", "");
        host = MapHost.install();
        // The trip is stored before its vehicle, and the vehicle only after onCreate, so the
        // screen must load once the vehicle arrives.
        new TripRefreshRequest().loadDataFromNetwork(); // the trip is stored, its vehicle not yet
        ActivityController<TripDetailActivity> controller = Robolectric.buildActivity(TripDetailActivity.class, new Intent()
                .putExtra(BaseColumns._ID, 11L).putExtra("tripId", 501L)).create();
        new GetVehiclesRequest().loadDataFromNetwork(); // stored while the screen opens
        TripDetailActivity screen = controller.start().postCreate(null).resume().visible().get();
        ((zzal) host.argsOf("setOnMapLoadedCallback").get(0)[0]).onMapLoaded();
        Fleet.await(() -> text(screen.findViewById(R.id.events_container)).contains("Navy Pier"));
        assertTrue(text(screen.findViewById(R.id.events_container)).contains("Harsh braking\nNavy Pier"));
    }

    @Test
    public void unknownTripShowsServerMessage() throws Exception {
        // launch does not wait for data, since trip 999 never loads.
        TripDetailActivity screen = launch("owner", 11, 999);
        Fleet.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unknown trip 999", ShadowToast.getTextOfLatestToast());
        // The loading text stays visible after the error toast.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvLoading).getVisibility());
    }

    @Test
    public void markerOpensPointWithLookedUpAddress() throws Exception {
        TripDetailActivity screen = open("owner", 11, 501);
        // the stored trip read landing after the network one
        host.calls.clear();
        host.args.clear();
        // Calls the private loadStoredTrip by reflection to replay a stored read that lands after
        // the network one.
        Method read = TripDetailActivity.class.getDeclaredMethod("loadStoredTrip");
        read.setAccessible(true);
        read.invoke(screen);
        // The point dialog shows the vehicle name and the address looked up for the point.
        MaterialDialog dialog = tapHarshBraking(screen);
        assertEquals("Harsh braking", dialog.getTitleView().getText().toString());
        assertEquals("Van 1\nNavy Pier, 600 E Grand Ave, Chicago, IL", text(dialog.getCustomView().findViewById(R.id.tvTripPointDialogText)));
    }

    @Test
    public void markerTappedBeforeTheServersCopyShowsTheAddressOnceLookedUp() throws Exception {
        signIn("owner");
        // Trips are stored without addresses, as the Trips tab leaves them.
        new TripRefreshRequest().loadDataFromNetwork(); // stored by the Trips tab, without addresses
        MaterialDialog dialog;
        synchronized (field(Fleet.class, "server").get(null)) { // the server's answers wait on its lock meanwhile
            TripDetailActivity screen = show(11, 501);
            dialog = tapHarshBraking(screen);
            assertEquals(null, value(screen, "pendingRequests")); // the server's copy is not in yet
            // Without an address, the point shows as coordinates with five decimals: 41.89 becomes
            // 41.89000.
            assertEquals("Van 1\n41.89000, -87.61400", text(dialog.getCustomView().findViewById(R.id.tvTripPointDialogText)));
        }
        // After the lock is released, the open dialog's text is updated in place once the address
        // arrives.
        TextView text = dialog.getCustomView().findViewById(R.id.tvTripPointDialogText);
        Fleet.await(() -> text.getText().toString().contains("Navy Pier"));
        assertEquals("Van 1\nNavy Pier, 600 E Grand Ave, Chicago, IL", text.getText().toString());
    }

    @Test
    public void logShowsTripsPerTagAndExports() throws Exception {
        signIn("owner");
        TripLogActivity screen = Robolectric.buildActivity(TripLogActivity.class).setup().get();
        ListView legend = screen.findViewById(R.id.pie_chart_legend);
        // Waits for the four legend rows and for tag 4 to be known.
        Fleet.await(() -> legend.getCount() == 4 && UBIApplication.getDataManager().findTag(4) != null);
        layout(legend);
        // Each legend row gives its tag name followed by its trip count, with no separator.
        assertEquals("Business2Personal2Commute1Untagged1", text(legend));
        List<Object> sectors = new ArrayList<>();
        for (Object sector : (Object[]) field(PieChartView.class, "sectors").get(screen.findViewById(R.id.chart))) {
            sectors.add(field(sector.getClass(), "fraction").get(sector));
        }
        // Six trips split 2, 2, 1, 1 give fractions of 2/6, 2/6, 1/6 and 1/6, in legend order.
        assertEquals(Arrays.asList(2 / 6f, 2 / 6f, 1 / 6f, 1 / 6f), sectors);
        screen.findViewById(R.id.trip_log_export_button).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser's wrapped intent shares the exported file through its FileProvider URI.
        assertEquals("content://com.obromex.ubi.utils/external_files/logs/trip_log.html", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        String html = new String(Files.readAllBytes(((java.io.File) field(TripLogActivity.class, "exportedFile").get(screen)).toPath()));
        // The exported HTML shows each tag's color swatch next to its name.
        assertTrue(html, html.contains("#FF9800\" style=\"padding-right:5px;\"></td><td style=\"padding-left:6px; padding-right:30pt;\">Commute")
                && html.contains(">Untagged<"));
    }

    @Test
    public void exportNamesTagsNotYetLoaded() throws Exception {
        signIn("owner");
        // Categories are stored before the screen opens.
        new CategoriesStateRequest("", "", "all").loadDataFromNetwork(); // stored by an earlier visit
        TripLogActivity screen;
        synchronized (field(Fleet.class, "server").get(null)) { // the tags are not in yet
            screen = Robolectric.buildActivity(TripLogActivity.class).setup().get();
            ListView legend = screen.findViewById(R.id.pie_chart_legend);
            // The export is made while the tag names are still unknown.
            Fleet.await(() -> legend.getCount() == 4);
            screen.findViewById(R.id.trip_log_export_button).performClick();
        }
        ((java.util.Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear(); // its root is this test's folder
        String html = new String(Files.readAllBytes(((java.io.File) field(TripLogActivity.class, "exportedFile").get(screen)).toPath()));
        // Without the tag names, only Untagged is named in the export.
        assertTrue(html, html.contains(">Untagged<") && !html.contains("Commute"));
    }

    @Test
    public void emptyFilterLeavesNoLoader() throws Exception {
        signIn("owner");
        TripLogActivity screen = Robolectric.buildActivity(TripLogActivity.class).setup().get();
        ListView legend = screen.findViewById(R.id.pie_chart_legend);
        Fleet.await(() -> legend.getCount() == 4);
        ((Spinner) screen.findViewById(R.id.trip_log_spinner)).setSelection(2); // last month: no trips
        // Both must hold: the legend is empty and the progress view is gone.
        Fleet.await(() -> legend.getCount() == 0 && screen.findViewById(R.id.loginProgress).getVisibility() == View.GONE);
        assertEquals(0, legend.getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.loginProgress).getVisibility());
    }

    @Test
    public void tripsTabListsTheVehiclesTripsFromTheServer() throws Exception {
        signIn("owner");
        // Vehicle 12 with tab 1, the Trips tab.
        DriverActivity screen = Robolectric.buildActivity(DriverActivity.class, new Intent().putExtra("_id", 12L)).setup().get();
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Fleet.await(() -> screen.getSupportFragmentManager().findFragmentByTag("Trips") != null && UBIApplication.getDataManager().findTag(1) != null
                && ((RecyclerView) screen.getSupportFragmentManager().findFragmentByTag("Trips").getView()).getAdapter().getItemCount() == 3);
        RecyclerView list = (RecyclerView) screen.getSupportFragmentManager().findFragmentByTag("Trips").getView();
        layout(list);
        // Truck 2's trips 506 (untagged) and 503, newest first: totals from the oldest to the newest, then one row each
        String totals = text(list.getChildAt(0));
        // Row texts are joined without separators, so the count and the distance run together.
        assertTrue(totals, totals.startsWith("1stMar ") && totals.contains("— Apr ") && totals.contains("2 trips18 MILES"));
        // 13.86 km divided by 1.609 is 8.61 miles.
        String row = text(list.getChildAt(1)); // tag, start and end times, distance (13.86 km)
        assertTrue(row, row.startsWith("Untagged") && row.endsWith("8.61 miles") && text(list.getChildAt(2)).startsWith("Business"));
        list.getChildAt(1).performClick();
        Intent trip = shadowOf(screen).getNextStartedActivity();
        // The clicked row opens trip detail with the trip's id and the vehicle's id.
        assertEquals(506, trip.getLongExtra("tripId", 0));
        assertEquals(12, trip.getLongExtra("_id", 0));
    }

    /** Taps the marker of trip 501's harsh braking, and returns the point dialog it opens. */
    private MaterialDialog tapHarshBraking(TripDetailActivity screen) throws Exception {
        // Waits until the screen has registered a marker click listener.
        Fleet.await(() -> !host.argsOf("setOnMarkerClickListener").isEmpty());
        List<Object[]> listeners = host.argsOf("setOnMarkerClickListener");
        // A proxy marker: getPosition gives the harsh-braking point, zzk gives
        // ObjectWrapper.wrap(null), and every other method returns null.
        zzt marker = proxy(zzt.class, (p, m, a) -> m.getName().equals("getPosition") ? new LatLng(41.89, -87.614)
                : m.getName().equals("zzk") ? ObjectWrapper.wrap(null) : null);
        // Sends the tap to the most recently registered listener, which must report it handled.
        assertTrue(((zzar) listeners.get(listeners.size() - 1)[0]).zza(marker));
        return (MaterialDialog) dialog(screen);
    }

    private static Object dialog(TripDetailActivity screen) throws InterruptedException {
        // Waits for the dialog fragment, then returns its dialog.
        Fleet.await(() -> screen.getSupportFragmentManager().findFragmentByTag("InfoDialogFragment") != null);
        return ((InfoDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("InfoDialogFragment")).getDialog();
    }

    private List<String> markers() {
        List<String> titles = new ArrayList<>();
        // Titles of every marker added since the host was installed or its calls were last
        // cleared.
        for (Object[] args : host.argsOf("addMarker")) titles.add(((MarkerOptions) args[0]).getTitle());
        return titles;
    }

    private int monitorMarkers() {
        int count = 0;
        // Counts setZIndex calls with 0.9f, the z-index of the monitor marker.
        for (Object[] args : host.argsOf("setZIndex")) if (args[0].equals(0.9f)) count++;
        return count;
    }

    private static com.obromex.dd.networking.model.Trip serverTrip(long vehicle, long trip) throws Exception {
        // Fetches the trip straight from the server, bypassing the local store.
        return new TripDetailsRequest(UBIApplication.getDataManager().findVehicle(vehicle), trip).loadDataFromNetwork().getTrip();
    }

    /** The trip screen, signed in (role null: already), its map loaded, its events, tag and addresses loaded. */
    private TripDetailActivity open(String role, long vehicle, long trip) throws Exception {
        TripDetailActivity screen = launch(role, vehicle, trip);
        // pendingRequests is null until the screen starts its requests, so both checks are needed
        // before reading the count.
        Fleet.await(() -> text(screen.findViewById(R.id.events_container)).length() > 0 && value(screen, "tripTag") != null
                && value(screen, "pendingRequests") != null && ((AtomicInteger) value(screen, "pendingRequests")).get() == 0);
        return screen;
    }

    private TripDetailActivity launch(String role, long vehicle, long trip) throws Exception {
        // With role null, the existing session is kept; signIn(null) still loads vehicles and
        // installs the map host.
        if (role != null) Fleet.signIn(role, "");
        signIn(null);
        return show(vehicle, trip);
    }

    /** The trip screen, its map loaded. */
    private TripDetailActivity show(long vehicle, long trip) throws Exception {
        // setup() takes the screen through resume, then the map-loaded callback is fired by hand.
        TripDetailActivity screen = Robolectric.buildActivity(TripDetailActivity.class, new Intent()
                .putExtra(BaseColumns._ID, vehicle).putExtra("tripId", trip)).setup().get();
        ((zzal) host.argsOf("setOnMapLoadedCallback").get(0)[0]).onMapLoaded();
        return screen;
    }

    /** Signs in with the vehicles stored, and a map renderer stand-in. */
    private void signIn(String role) throws Exception {
        // Vehicles are stored before any trip screen opens.
        if (role != null) Fleet.signIn(role, "");
        new GetVehiclesRequest().loadDataFromNetwork();
        host = MapHost.install();
    }

    private static void layout(View view) {
        // Exactly 800 wide and at most 3000 high, then laid out in that box so list children are
        // created.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 800, 3000);
    }

    /** The shown text of a view and its children, joined. */
    private static String text(View view) {
        // Only shown TextViews contribute, collected depth first and joined without separators.
        StringBuilder text = new StringBuilder(view instanceof TextView && view.isShown() ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Wraps the reflection's checked exceptions so the helper can be called inside the await
     * lambdas.
     */
    private static Object value(Object owner, String name) {
        try {
            return field(owner.getClass(), name).get(owner);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // Creates a dynamic proxy implementing only type, with every call handled by handler.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }
}
