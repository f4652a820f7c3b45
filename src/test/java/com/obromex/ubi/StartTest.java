package com.obromex.ubi;

import android.app.Activity;
import android.widget.TextView;

import com.obromex.Fleet;
import com.obromex.tdrive.fleet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The start: a signed-in account, the launcher screen, and the home screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Activity start(String role) throws Exception {
        Fleet.signIn(role, "");
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Activity next;
        while ((next = Fleet.follow(screen)) != null) screen = next;
        TextView title = screen.findViewById(R.id.tvTitle);
        System.out.println("Started as " + role + ": " + screen.getClass().getSimpleName()
                + (title != null ? " \"" + title.getText() + "\"" : ""));
        return screen;
    }

    @Test
    public void managerReachesHome() throws Exception {
        assertEquals(HomeActivity.class, start("owner").getClass());
    }

    @Test
    public void driverReachesDriverScreen() throws Exception {
        assertEquals(DriverActivity.class, start("driver").getClass());
    }
}
