/*
 * Robolectric tests that drive WelcomeActivity's pager page by page. Before each test the static
 * instance field of BoschConnectionManager is cleared. launch then signs in with a role and device
 * type, removes the welcome_screen preference, optionally grants both location permissions and
 * builds the activity. The page helpers idle the main looper before reading the adapter's current
 * fragment, so work from the previous step has finished. walk uses these helpers to step through
 * every page, and the Bosch tests prepare the shadow Bluetooth adapter and LE scanner before
 * opening the fourth page.
 */
package com.obromex.ubi;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obromex.Fleet;
import com.obromex.dd.connection.BoschConnectionManager;
import com.obromex.tdrive.fleet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's welcome pages per device type, and the Bosch setup page's device search. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * launch reassigns this, and so does the second half of
     * noPagesForAnUnknownTypeOrAFinishedWelcome, so the helpers read whichever activity was built
     * last.
     */
    private WelcomeActivity welcome;

    @Before
    public void freshBoschManager() throws Exception {
        // The manager is an app-wide singleton; each test starts with none, as a new process would.
        Field instance = BoschConnectionManager.class.getDeclaredField("instance");
        // setAccessible lets the reflective write reach the field whatever its access modifier.
        // set(null, null) only works on a static field, so a non-static field of that name would
        // make every test's setup throw.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void launch(String role, String deviceType, boolean locationGranted) throws Exception {
        Fleet.signIn(role, deviceType);
        // Removing the key lets the activity fall back on its default, under which the tests
        // expect pages to be shown. noPagesForAnUnknownTypeOrAFinishedWelcome writes false instead
        // to see them skipped.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("welcome_screen").commit();
        if (locationGranted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup() takes the activity through create, start, resume and visible, so the pager and
        // its first page exist once this returns.
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private ViewPager pager() {
        return welcome.findViewById(R.id.pager);
    }

    private Fragment page() {
        // Idling first runs work posted to the main looper, so a page switch or click has settled
        // before the current item is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager().getAdapter()).getItem(pager().getCurrentItem());
    }

    private String text(int id) {
        // Each call looks the id up on whichever page is current; if that page lacks the view,
        // this throws a NullPointerException.
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return page().getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        page().getView().findViewById(id).performClick();
        // Idling after the click runs whatever the click posted before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Walks the pages with each page's own button, checking counter and status bar; returns the pages seen. */
    private List<Class<?>> walk() {
        // The loop stops only once the activity is finishing, so the last page's button is what
        // ends the walk.
        List<Class<?>> pages = new ArrayList<>();
        int total = pager().getAdapter().getCount();
        while (!welcome.isFinishing()) {
            Fragment page = page();
            pages.add(page.getClass());
            // The counter is one-based and counts the pages seen so far: on the third of the four
            // ble pages it must read "3 / 4".
            assertEquals(pages.size() + " / " + total, ((TextView) welcome.findViewById(R.id.tvCounter)).getText().toString());
            // Each page's background must be a ColorDrawable or the cast throws, and its colour
            // must equal the window's status bar colour.
            assertEquals(((ColorDrawable) page.getView().getBackground()).getColor(), welcome.getWindow().getStatusBarColor());
            // The Bosch completion page is left through its skip link, because its continue button
            // stays hidden until a device connects.
            click(page instanceof SetupBoschCompleteFragment ? R.id.tv_skip : R.id.btnWelcomeNext);
        }
        return pages;
    }

    @Test
    public void eachDeviceTypeWalksItsPagesToTheHomeScreenForTheRole() throws Exception {
        // Columns are device type, role, expected home activity class and expected page classes in
        // order; launch takes role first, hence c[1] before c[0].
        Object[][] cases = {
                {"ble", "driver", HomeActivity.class, Arrays.asList(BoschFragment.class, LocationFragment.class, BluetoothFragment.class, SetupBoschCompleteFragment.class)},
                {"obd", "owner", HomeActivity.class, Arrays.asList(LocationFragment.class, PushNotificationsFragment.class, ObdFragment.class, SetupCompleteFragment.class)},
                {"smartphone", "driver", HomeActivity.class, Arrays.asList(LocationFragment.class, PushNotificationsFragment.class, BluetoothFragment.class, WifiFragment.class, SetupCompleteFragment.class)},
                {"ibeacon", "owner", HomeActivity.class, Arrays.asList(LocationFragment.class, PushNotificationsFragment.class, BluetoothFragment.class, BeaconFragment.class, SetupCompleteFragment.class)},
        };
        // The cases share one test, so each launch clears the welcome flag that the previous walk
        // set to false.
        for (Object[] c : cases) {
            launch((String) c[1], (String) c[0], true);
            assertEquals((String) c[0], c[3], walk());
            // The default of true makes a missing key fail here, not just a stored true.
            assertFalse(PreferenceManager.getDefaultSharedPreferences(welcome).getBoolean("welcome_screen", true));
            assertEquals((String) c[0], c[2], Fleet.follow(welcome).getClass());
        }
    }

    @Test
    public void noPagesForAnUnknownTypeOrAFinishedWelcome() throws Exception {
        // "tablet" is not one of the four types walked above, and the activity is already
        // finishing after setup.
        launch("owner", "tablet", true);
        assertTrue(welcome.isFinishing());
        assertEquals(HomeActivity.class, Fleet.follow(welcome).getClass());

        Fleet.signIn("driver", "obd");
        // Writing false, rather than removing the key, marks the welcome as done, so even a known
        // type finishes at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("welcome_screen", false).commit();
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(welcome.isFinishing());
        assertEquals(HomeActivity.class, Fleet.follow(welcome).getClass());
    }

    @Test
    public void locationPageAsksForLocationWhenSwipedTo() throws Exception {
        launch("owner", "ble", false);
        // With location not granted, launch has already produced a request with code 5286. Moving
        // to the second page, the location page for ble, produces one with code 102.
        assertEquals(5286, shadowOf(welcome).getLastRequestedPermission().requestCode);
        pager().setCurrentItem(1);
        assertEquals("2 / 4", ((TextView) welcome.findViewById(R.id.tvCounter)).getText().toString());
        assertEquals(102, shadowOf(welcome).getLastRequestedPermission().requestCode);
    }

    @Test
    public void backGoesToTheLauncherHome() throws Exception {
        launch("owner", "obd", true);
        // Back starts an intent with the home category and leaves this activity running.
        welcome.onBackPressed();
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(welcome.isFinishing());
    }

    private void openBoschPage(BluetoothDevice inRange) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The result, with RSSI -60, is queued on the shadow scanner before launch, so the scan
        // the Bosch page starts reports it. A null device queues nothing.
        if (inRange != null) shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(inRange, null, -60, 0));
        launch("owner", "ble", true);
        // Jumps straight to index 3, which is SetupBoschCompleteFragment in the ble page list,
        // skipping the pages in between.
        pager().setCurrentItem(3);
        assertTrue(page() instanceof SetupBoschCompleteFragment);
    }

    private int activeScans() {
        // Counts the scans the shadow LE scanner still holds as started.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().size();
    }

    @Test
    public void boschPageFindsTheDeviceConnectsAndEnters() throws Exception {
        BluetoothDevice bosch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(bosch).setName("Bosch CCU");
        openBoschPage(bosch);
        // After the scan finds the device, exactly one GATT has been opened on it, while the page
        // still shows its searching text.
        assertEquals(1, shadowOf(bosch).getBluetoothGatts().size());
        assertTrue(shown(R.id.tv_searching));
        assertFalse(shown(R.id.welcome_completed_btn));

        // The simulated connection change reaches the page only after the main looper is idled on
        // the next line.
        shadowOf(bosch).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(welcome.getString(R.string.welcome_bosch_success), text(R.id.tv_completed_1));
        assertTrue(shown(R.id.welcome_completed_btn));
        assertFalse(shown(R.id.tv_searching));

        click(R.id.welcome_completed_btn);
        assertTrue(welcome.isFinishing());
        assertEquals(HomeActivity.class, Fleet.follow(welcome).getClass());
    }

    @Test
    public void boschSearchTimesOutRetriesAndSkips() throws Exception {
        openBoschPage(null);
        assertEquals(1, activeScans());
        assertFalse(shown(R.id.tv_skip));

        // Advancing the main looper clock by 20 seconds gets past the search timeout. The page
        // must then show the failure text and skip link, and a new scan must be running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(welcome.getString(R.string.welcome_bosch_not_established), text(R.id.tv_completed_1));
        assertTrue(shown(R.id.tv_skip));
        assertEquals("searching again", 1, activeScans());

        click(R.id.tv_skip);
        assertEquals(HomeActivity.class, Fleet.follow(welcome).getClass());
    }

    @Test
    public void boschPageWithoutLocationShowsFailureAndAsksForIt() throws Exception {
        // With location not granted, reaching the Bosch page shows the failure text at once,
        // requests code 102 and starts no scan.
        launch("owner", "ble", false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        pager().setCurrentItem(3);
        assertEquals(welcome.getString(R.string.welcome_bosch_not_established), text(R.id.tv_completed_1));
        assertTrue(shown(R.id.tv_skip));
        assertEquals(102, shadowOf(welcome).getLastRequestedPermission().requestCode);
        assertEquals(0, activeScans());
    }
}
