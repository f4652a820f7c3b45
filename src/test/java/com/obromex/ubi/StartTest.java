/*
 * Tests of app start: after Fleet.signIn with a role, WelcomeActivity is set up and follow() walks
 * through each screen that the current one starts, waiting until it finishes or has loaded, until
 * nothing more is started. A manager is expected to land on HomeActivity and a driver on a
 * DriverActivity for its vehicle. Logging out through the drawer must end on Welcome with the auth
 * key cleared. HomeTest provides the tab, row and idle helpers.
 */
package com.obromex.ubi;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obromex.Fleet;
import com.obromex.dd.UBIApplication;
import com.obromex.tdrive.fleet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The start: a signed-in account, the launcher screen, and the home screen it leads to; and the sign-out. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Activity start(String role) throws Exception {
        Fleet.signIn(role, "");
        Activity screen = follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        TextView title = screen.findViewById(R.id.tvTitle);
        // Prints where the start ended, with the vehicle and tabs or the screen title, to make a
        // failed run easier to read.
        System.out.println("Started as " + role + ": " + screen.getClass().getSimpleName() + (screen instanceof DriverActivity
                ? " of " + ((DriverActivity) screen).getVehicle().getName() + ", tabs " + HomeTest.tabs(screen)
                : title != null ? " \"" + title.getText() + "\"" : ""));
        return screen;
    }

    /** Follows the screens each one opens once it has loaded (ten at most); returns the last. */
    private static Activity follow(Activity screen) throws Exception {
        // The cap of ten steps ends the walk if screens keep starting one another.
        for (int i = 0; i < 10; i++) {
            // An effectively final copy, needed by the lambda below.
            Activity shown = screen;
            Fleet.await(() -> shown.isFinishing() || loaded(shown));
            // Null when the screen started nothing, which ends the walk.
            Activity next = Fleet.follow(shown);
            if (next == null) break;
            screen = next;
        }
        return screen;
    }

    /** The home list's refresh or the vehicle screen's spinner is over. */
    private static boolean loaded(Activity screen) {
        View spinner = screen.findViewById(R.id.progress_bar);
        // Screens with the lRefresh view are home lists, judged by HomeTest.idle; any other screen
        // counts as loaded when it has no progress_bar or that view is GONE.
        return screen.findViewById(R.id.lRefresh) != null ? HomeTest.idle(screen) : spinner == null || spinner.getVisibility() == View.GONE;
    }

    @Test
    public void managerOpensAVehicleWithItsHealthTab() throws Exception {
        Activity home = start("owner");
        assertEquals(HomeActivity.class, home.getClass());
        // Opens the vehicle card in the second row of the groups list.
        HomeTest.row(home, R.id.rvGroups, 1).findViewById(R.id.card_vehicle_main_view).performClick();
        assertEquals(asList("Driver", "Trips", "Driver Score", "Vehicle Health", "Limits"), HomeTest.tabs(HomeTest.loaded(Fleet.follow(home))));
    }

    @Test
    public void driverLandsOnTheOwnVehicle() throws Exception {
        DriverActivity screen = (DriverActivity) start("driver");
        assertEquals("Van 1", screen.getVehicle().getName());
        assertEquals(asList("Driver", "Trips", "Your Score", "Vehicle Health", "Alerts"), HomeTest.tabs(screen));
    }

    @Test
    public void logOutEndsSignedOut() throws Exception {
        MainActivity home = (MainActivity) start("owner");
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Log Out is the last drawer row.
        drawer.performItemClick(null, drawer.getCount() - 1, 0);
        home.getSupportFragmentManager().executePendingTransactions();
        ((MaterialDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("InfoDialogFragment")).getDialog())
                .getActionButton(DialogAction.POSITIVE).performClick();
        Activity last = follow(home);
        assertEquals(WelcomeActivity.class, last.getClass());
        // Once signed out, Welcome starts nothing further.
        assertNull(Fleet.follow(last));
        assertEquals("", UBIApplication.getPreferences().getString("auth_key", ""));
    }
}
