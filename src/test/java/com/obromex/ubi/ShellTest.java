/*
 * Robolectric tests for the shell screens: the navigation drawer of MainActivity subclasses, its
 * notification banners, the daily log upload, crash-report text, and smaller screens such as help,
 * users, groups, vehicle information, graphs and the significant-event map. Each test signs in
 * through Fleet.signIn with a role and device type, builds activities with Robolectric, and turns
 * their views into plain strings such as drawer rows, banners or user names, so one assertEquals
 * checks a whole screen. Started activities are read from the shadow's queue with permission
 * requests skipped. The test server's stored JSON is reached by reflection to check what the
 * requests wrote. Asynchronous loads are waited on with Fleet.await on a condition rather than on
 * a fixed time.
 */
package com.obromex.ubi;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.os.*;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import com.afollestad.materialdialogs.*;
import com.google.gson.*;
import com.obromex.Fleet;
import com.obromex.dd.*;
import com.obromex.dd.networking.model.ScoreValue;
import com.obromex.dd.networking.requests.*;
import com.obromex.fleetserver.FleetServer;
import com.obromex.tdrive.fleet.R;
import net.hockeyapp.android.*;
import org.eazegraph.lib.charts.ValueLineChart;
import org.eazegraph.lib.models.ValueLinePoint;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.obromex.ubi.SignificantMapFragment.*;

/** MainActivity's drawer, banners, log upload, crash text; the small screens. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	/**
	 * The Robolectric application, used to resolve strings and colors and to grant permissions.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by signIn, so every test that reads or edits prefs calls signIn first.
	 */
	private SharedPreferences prefs;

	/** Fleet.signIn; the prefs' editor for more. */
	private SharedPreferences.Editor signIn(String role, String deviceType) throws Exception {
		// Returns an editor so a test can chain extra puts and commit them; prefs is kept for
		// later reads.
		Fleet.signIn(role, deviceType);
		return (prefs = UBIApplication.getPreferences()).edit();
	}

	private static <T extends Activity> T open(Class<T> type, Intent... in) {
		// Only the first intent is used, and with none the activity is built with a null intent;
		// setup() runs the lifecycle through resume and visible.
		return Robolectric.buildActivity(type, in.length > 0 ? in[0] : null).setup().get();
	}

	private static Intent next(Activity a) {
		// Pops started activities until one whose action does not contain PERM; String.valueOf
		// turns a null action into "null", so component intents are never skipped, and the method
		// returns null once the queue is empty.
		Intent i;
		while ((i = shadowOf(a).getNextStartedActivity()) != null && String.valueOf(i.getAction()).contains("PERM")) ;
		return i;
	}

	private static String name(Intent i) {
		// Strips the package and a trailing "Activity", so a component named
		// com.obromex.ubi.TripsNotMineActivity gives "TripsNotMine"; an intent with no component,
		// such as a chooser, is named by its action.
		return i.getComponent() != null ? i.getComponent().getClassName().replaceAll(".*\\.|Activity$", "") : i.getAction();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String rows(MainActivity a) {
		// Each row is built fresh from the adapter with no recycled view, so rows off screen are
		// included and the text matches the adapter's current state.
		ListView list = a.findViewById(R.id.left_drawer);
		String out = "";
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView badge = row.findViewById(R.id.tvBadge);
			// A visible badge is appended in parentheses, giving "Setup Tasks(2)"; each row,
			// including the last, ends with a comma.
			out += ((TextView) row.findViewById(R.id.tvDrawerTitle)).getText() + (badge.getVisibility() == View.VISIBLE ? "(" + badge.getText() + ")" : "") + ",";
		}
		return out;
	}

	private static String opened(MainActivity a, int n) {
		String out = "";
		// Clicks the first n rows in order and collects the screen each one opens; Support is
		// skipped because it opens a confirmation dialog and not an activity, so n = 9 yields
		// eight names.
		for (String row : Arrays.asList(rows(a).split(",")).subList(0, n)) out += row.equals("Support") ? "" : name(click(a, row, false)) + " ";
		return out;
	}

	private static Intent click(MainActivity a, String row, boolean confirm) {
		// Rows are found by their full label including any badge; a label that is not present
		// gives index -1.
		int i = Arrays.asList(rows(a).split(",")).indexOf(row);
		((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, i, i);
		// Runs pending transactions so the dialog fragment exists before it is looked up by tag.
		a.getSupportFragmentManager().executePendingTransactions();
		// Confirms the InfoDialogFragment's MaterialDialog through its positive button.
		if (confirm) ((MaterialDialog) ((android.support.v4.app.DialogFragment) a.getSupportFragmentManager()
				.findFragmentByTag("InfoDialogFragment")).getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		return next(a);
	}

	private static String banners(MainActivity a) {
		ViewGroup l = a.findViewById(R.id.llNotificationBanners);
		String out = "";
		// Each child must be a TextView with a ColorDrawable background, or the casts fail; each
		// banner becomes text@color followed by a comma.
		for (int i = 0; i < l.getChildCount(); i++)
			out += ((TextView) l.getChildAt(i)).getText() + "@" + ((ColorDrawable) l.getChildAt(i).getBackground()).getColor() + ",";
		return out;
	}

	private String banner(int color, int text) {
		// Builds the expected banner in the same text@color, form as banners(), resolving both
		// resources.
		return app.getString(text) + "@" + app.getColor(color) + ",";
	}

	private static void broadcast(Activity a, String action) {
		a.sendBroadcast(new Intent(action));
		// Idling the main looper delivers the broadcast to the activity's receivers before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads a declared field by reflection; pass null as in for a static field.
	 */
	private static Object field(Class<?> type, String name, Object in) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(in);
	}

	/** The server replacement's data, as it stands. */
	private static JsonObject server() throws Exception {
		// Reads Fleet's static server field, then that object's data field.
		return (JsonObject) field(FleetServer.class, "data", field(Fleet.class, "server", null));
	}

	private static int serverLogs() throws Exception {
		JsonElement logs = server().get("logs");
		// Returns 0 before any log has been stored, when the "logs" key is absent.
		return logs == null ? 0 : logs.getAsJsonArray().size();
	}

	private static ListView frame(MainActivity a) {
		a.getSupportFragmentManager().executePendingTransactions();
		// Expects the content_frame fragment's root view to be a ListView.
		return (ListView) a.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	private static void pick(MainActivity a) {
		// Picks the first row of that list and runs the transactions it queues.
		frame(a).performItemClick(null, 0, 0);
		a.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void managerDrawer() throws Exception {
		// Tracking is turned off and vehicles are loaded before opening, so the drawer shows the
		// vehicle count badge.
		signIn("owner", "").putBoolean("tracking_enabled", false).commit();
		new GetVehiclesRequest().loadDataFromNetwork();
		MainActivity a = open(UserActivity.class);
		// Appending banners(a) also asserts that no banner is shown.
		assertEquals("Home,Setup Tasks(2),Groups,Vehicles & Drivers(2),System Users,Add Devices,Notifications,Support,App Settings,Share,Log Out,", rows(a) + banners(a));
		assertEquals("Home SetupDrivers GroupManagement AssignVehicleDriver User AddDevice NotificationSettings SettingsIssues ", opened(a, 9));
		assertTrue(click(a, "Setup Tasks(2)", false).getBooleanExtra("isDriver", false));
		assertEquals("Our fleet drives with Fleet: https://fleet.example.com", ((Intent) click(a, "Share", false).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// A RESULT_OK for request code 1313 is expected to finish the screen.
		a.onActivityResult(1313, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		// With these three prefs set, the reopened drawer lacks the Add Devices, Support and Share
		// rows.
		prefs.edit().putString("account_order_create_link", "x").putString("social_url", "").putBoolean("feedback", false).commit();
		assertEquals("Home,Setup Tasks(2),Groups,Vehicles & Drivers(2),System Users,Notifications,App Settings,Log Out,", rows(open(UserActivity.class)));
	}

	@Test
	public void driverDrawer() throws Exception {
		// A smartphone driver gets the driver drawer with the Tracking row.
		signIn("driver", "smartphone");
		MainActivity a = open(SettingsActivity.class);
		assertEquals("Dan Driver", text(a, R.id.tvProfileName));
		assertEquals("Profile,Notifications,Not My Trips,Find a Mechanic,Trip Logs,Support,Tracking: ON,App Settings,Log Out,", rows(a));
		assertEquals("Settings NotificationSetting TripsNotMine FindMechanic TripLog ", opened(a, 5));
		// Confirming Support starts a chooser whose wrapped mail intent carries the support
		// address and a subject naming the driver.
		Intent mail = click(a, "Support", true).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@fleet.example.com Support request from Dan Driver", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
		while (!name(shadowOf(a).getNextStartedService()).equals("UploadLogsIntentService")) ;
		// Confirming the tracking row flips its label from ON to OFF.
		click(a, "Tracking: ON", true);
		assertTrue(rows(a).contains("Tracking: OFF"));
		// An OBD device with find-mechanic disabled drops the Not My Trips, Find a Mechanic and
		// Tracking rows.
		prefs.edit().putString("deviceType", "obd").putBoolean("findMechanicEnabled", false).commit();
		assertEquals("Profile,Notifications,Trip Logs,Support,App Settings,Log Out,", rows(open(SettingsActivity.class)));
		// Confirming Log Out opens Welcome and empties every preference, so getAll() prints {}.
		assertEquals("Welcome{}", name(click(a, "Log Out", true)) + prefs.getAll());
	}

	@Test
	public void banners() throws Exception {
		signIn("driver", "smartphone");
		MainActivity a = open(SettingsActivity.class);
		int issue = R.string.MainActivity_banner_settings_recommended_issue;
		String lowPower = banner(R.color.btn_red_dark_red, R.string.notification_low_power);
		// At first only the red recommended-settings banner is shown.
		assertEquals(banner(R.color.btn_red_dark_red, issue), banners(a));
		// critical issue fixed, Wi-Fi still off: yellow for 5 s, red gone
		shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
		broadcast(a, "com.obromex.tracking.state");
		assertEquals(banner(R.color.yellow, issue), banners(a));
		Fleet.await(() -> banners(a).isEmpty());
		assertEquals("", banners(a));
		// Power-save mode on, announced through the system broadcast, brings up the low-power
		// banner.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
		broadcast(a, PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
		// With inTripNow set, a vehicles update starts a screen flagged openedfromapp.
		prefs.edit().putBoolean("inTripNow", true).commit();
		broadcast(a, "com.obromex.updateVehicles");
		assertTrue(next(a).getBooleanExtra("openedfromapp", false));
		broadcast(a, "com.obromex.updateVehicles");
		// The second update leaves two banners: red low power first, then the green stop-trip
		// banner.
		assertEquals(lowPower + banner(R.color.score_green_dark, R.string.MainActivity_banner_stop_trip), banners(a));
		((ViewGroup) a.findViewById(R.id.llNotificationBanners)).getChildAt(1).performClick();
		assertEquals("InTrip", name(next(a)));
		prefs.edit().putBoolean("inTripNow", false).commit();
		broadcast(a, "com.obromex.tracking.state");
		// Once the trip has ended, only the low-power banner remains.
		assertEquals(lowPower, banners(a));
		broadcast(a, "com.obromex.logout");
		// The logout broadcast alone sends the user to Welcome with preferences cleared.
		assertEquals("Welcome{}", name(next(a)) + prefs.getAll());
	}

	@Test
	public void dailyLogUpload() throws Exception {
		signIn("driver", "smartphone");
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
		// The log count expected after exactly one upload.
		int logs = serverLogs() + 1;
		open(SettingsActivity.class);
		// The first open uploads and stamps last_files_send; the second open, within the same day,
		// is not expected to stamp again.
		Fleet.await(() -> prefs.contains("last_files_send"));
		long sentAt = prefs.getLong("last_files_send", 0);
		open(SettingsActivity.class);
		// Moves the stamp back 25 h (90,000,000 ms, more than the 86,400,000 ms of a day) and sets
		// an auth key the server refuses.
		prefs.edit().putLong("last_files_send", sentAt - 25 * 3600 * 1000L).putString("auth_key", "bad-key").commit();
		open(SettingsActivity.class);
		for (int i = 0; i < 3; i++) Fleet.await(() -> prefs.getLong("last_files_send", 0) >= sentAt);
		// The stamp is renewed although the upload is refused, and the server still holds only the
		// first upload's log.
		assertTrue(prefs.getLong("last_files_send", 0) >= sentAt && serverLogs() == logs);
	}

	@Test
	public void notMineTripsAndCrashText() throws Exception {
		signIn("driver", "smartphone");
		new GetVehiclesRequest().loadDataFromNetwork();
		new TripRefreshRequest().loadDataFromNetwork();
		// Cleared so the await below sees the binding made by this screen.
		MainActivity.dataServiceBinder = null;
		TripsNotMineActivity t = open(TripsNotMineActivity.class);
		Fleet.await(() -> MainActivity.dataServiceBinder != null);
		t.getSupportFragmentManager().executePendingTransactions();
		// The totals row, then the one not-my-trip.
		assertEquals(2, ((RecyclerView) t.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()).getAdapter().getItemCount());
		// The bound service's vehicle is the one the vehicles request stored as id 11.
		assertEquals(11, MainActivity.dataServiceBinder.getVehicle().getId());
		// Reads HockeyApp's static CrashManager listener, whose description names the current
		// vehicle first and the open screen last.
		CrashManagerListener crash = (CrashManagerListener) field(CrashManager.class, "listener", null);
		String text = crash.getDescription();
		assertTrue(text, text.startsWith("Current Vehicle =11\n") && text.endsWith(" Not My Trips Screen\n"));
	}

	@Test
	public void helpCachedThenServer() throws Exception {
		signIn("driver", "smartphone").putString("help", "<p>cached</p>").commit();
		ActivityController<HelpActivity> c = Robolectric.buildActivity(HelpActivity.class).create();
		ShadowWebView web = shadowOf((WebView) c.get().findViewById(R.id.web_help));
		// The cached help is shown on create, before the screen has started.
		assertEquals("<p>cached</p>", web.getLastLoadData().data);
		c.start().resume();
		Fleet.await(() -> web.getLastLoadData().data.contains("Fleet help"));
		// After resume, the server's help replaces both the shown page and the cached copy.
		assertEquals(web.getLastLoadData().data, prefs.getString("help", ""));
	}

	/** The names in the users list. */
	private static String users(MainActivity a) {
		RecyclerView list = a.findViewById(R.id.lvUsers);
		String out = "";
		// Measuring and laying the list out makes the RecyclerView create its child rows; only
		// rows that fit in 1000 by 5000 are read.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 5000);
		for (int i = 0; i < list.getChildCount(); i++) out += ((TextView) list.getChildAt(i).findViewById(R.id.tvUserName)).getText() + ",";
		return out;
	}

	@Test
	public void systemUsersSaved() throws Exception {
		signIn("owner", "");
		// One contact row, which the contact picker lists and pick() selects.
		RoboCursor contacts = new RoboCursor();
		contacts.setColumnNames(Arrays.asList("display_name", "data1"));
		contacts.setResults(new Object[][]{{"Omar Said", "+1 425 555 0110"}});
		shadowOf(app.getContentResolver()).setCursor(contacts);
		shadowOf(app).grantPermissions(READ_CONTACTS);
		UserActivity u = open(UserActivity.class);
		// Split drops the trailing empty string, so "a,b,c,d," counts as 4 users.
		Fleet.await(() -> users(u).split(",").length == 4);
		u.findViewById(R.id.btnAddUser).performClick();
		u.getSupportFragmentManager().executePendingTransactions();
		u.findViewById(R.id.btnPickContact).performClick();
		pick(u);
		assertEquals("Omar Said +1 425 555 0110", text(u, R.id.etUserName) + " " + text(u, R.id.etUserPhone));
		u.findViewById(R.id.btnSaveUser).performClick();
		Fleet.await(() -> u.findViewById(R.id.lvUsers) != null && users(u).endsWith("Omar Said,"));
		((RecyclerView) u.findViewById(R.id.lvUsers)).getChildAt(1).findViewById(R.id.content).performClick();
		u.getSupportFragmentManager().executePendingTransactions();
		assertEquals("Dan Driver", text(u, R.id.etUserName));
		((EditText) u.findViewById(R.id.etUserName)).setText("Dan Roads");
		((EditText) u.findViewById(R.id.etUserPhone)).setText("555-0102");
		u.findViewById(R.id.btnSaveUser).performClick();
		Fleet.await(() -> u.findViewById(R.id.lvUsers) != null && users(u).contains("Dan Roads,"));
		// The edited user keeps its place and the added contact comes last.
		assertEquals("Maria Manning,Dan Roads,Rita Road,Dave Dispatch,Omar Said,", users(u));
		JsonArray stored = server().getAsJsonArray("users");
		// The server's users at positions 1 and 4 hold the edited and the added user's last names
		// and phones.
		assertEquals("Roads 555-0102 Said +1 425 555 0110", stored.get(1).getAsJsonObject().get("lastName").getAsString() + " " + stored.get(1).getAsJsonObject().get("phone").getAsString()
				+ " " + stored.get(4).getAsJsonObject().get("lastName").getAsString() + " " + stored.get(4).getAsJsonObject().get("phone").getAsString());
	}

	@Test
	public void userFormKeptOnRecreate() throws Exception {
		signIn("owner", "");
		ActivityController<UserActivity> c = Robolectric.buildActivity(UserActivity.class).setup();
		c.get().findViewById(R.id.btnAddUser).performClick();
		c.get().getSupportFragmentManager().executePendingTransactions();
		((EditText) c.get().findViewById(R.id.etUserName)).setText("Omar Said");
		// Recreating the activity must keep the unsaved name typed into the add-user form.
		c.recreate();
		c.get().getSupportFragmentManager().executePendingTransactions();
		assertEquals("Omar Said", text(c.get(), R.id.etUserName));
	}

	@Test
	public void pluggedEventSent() throws Exception {
		signIn("driver", "smartphone");
		JsonObject server = server();
		open(SettingsActivity.class);
		Fleet.await(() -> server.has("events") && server.getAsJsonArray("events").size() > 0);
		JsonObject event = server.getAsJsonArray("events").get(0).getAsJsonObject();
		// Opening the driver's screen posts a plugged event for user id 2.
		assertEquals("plugged 2", event.get("type").getAsString() + " " + event.get("userId").getAsLong());
	}

	@Test
	public void mechanicButtonOwnSize() throws Exception {
		signIn("driver", "smartphone");
		FindMechanicActivity m = open(FindMechanicActivity.class);
		ViewGroup frame = m.findViewById(R.id.content_frame);
		// Idling runs the layout pass, so heights are real.
		shadowOf(Looper.getMainLooper()).idle();
		// The button must be laid out at its own size, under half the frame's height, and not
		// stretched to fill the frame.
		assertTrue(frame.getHeight() + " " + frame.getChildAt(0).getHeight(), frame.getChildAt(0).getHeight() > 0 && frame.getChildAt(0).getHeight() < frame.getHeight() / 2);
	}

	@Test
	public void groupsFinishWithoutGroups() throws Exception {
		signIn("owner", "");
		// Two separate instances, so the up button and back can each be checked on a fresh screen.
		GroupManagementActivity g = open(GroupManagementActivity.class), h = open(GroupManagementActivity.class);
		g.onUpButtonClicked();
		h.onBackPressed();
		assertTrue(g.isFinishing() && h.isFinishing());
	}

	@Test
	public void vehicleInformationOnce() throws Exception {
		signIn("owner", "");
		new GetVehiclesRequest().loadDataFromNetwork();
		ActivityController<VehicleInformationActivity> c = Robolectric.buildActivity(VehicleInformationActivity.class, new Intent().putExtra("_id", 11L)).setup();
		FragmentManager fm = c.get().getSupportFragmentManager();
		Fleet.await(() -> fm.getFragments().size() > 0);
		Object first = fm.getFragments().get(0);
		// Pausing and resuming reloads the screen; the wait ends once the newest fragment is a
		// different object from the first one.
		c.pause().resume();
		Fleet.await(() -> fm.getFragments().get(fm.getFragments().size() - 1) != first);
		// The reload replaces the fragment, so only one remains and it shows the vehicle's make.
		assertEquals(1, fm.getFragments().size());
		assertTrue(((TextView) ((ViewGroup) fm.getFragments().get(0).getView()).getChildAt(0)).getText().toString().startsWith("Make: Ford"));
	}

	@Test
	public void graphAsPercent() {
		ArrayList<ScoreValue> values = new Gson().fromJson("[{value:0.874,date:'2019-05-30T11:00:00Z'},{value:0.5,date:'2019-05-31T11:00:00Z'}]",
				new com.google.gson.reflect.TypeToken<ArrayList<ScoreValue>>() {}.getType());
		// With multiply set, fractions are shown as percentages: 0.874 becomes 87.0 and 0.5
		// becomes 50.0.
		ValueLineChart chart = open(GraphFullActivity.class, new Intent().putExtra("chart", values).putExtra("multiply", true)).findViewById(R.id.linechart);
		List<String> drawn = new ArrayList<>();
		for (ValueLinePoint point : chart.getDataSeries().get(0).getSeries()) drawn.add(point.getLegendLabel() + " " + point.getValue());
		// A canvas that records the text it is asked to draw instead of drawing it.
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		};
		// the chart's layers draw on software layers of their own: each is drawn here onto one canvas
		for (int i = 0; i < chart.getChildCount(); i++) chart.getChildAt(i).draw(canvas);
		// Each point's legend label and value, then the single text the layers draw, the 87 %
		// value label.
		assertEquals("[May 30 87.0, May 31 50.0, 87 %]", drawn.toString());
	}

	@Test
	public void significantMapKeptOnRecreate() {
		Intent in = new Intent().putExtra(EXTRA_TYPE, 2).putExtra(EXTRA_TRIP_ID, 501).putExtra(EXTRA_TIME, "14:05").putExtra(EXTRA_VALUE, "92 km/h");
		// not started: MapView needs Play services
		ActivityController<FullScreenMapSignificantActivity> c = Robolectric.buildActivity(FullScreenMapSignificantActivity.class, in).create();
		// The activity is only created; idling lets its fragment commit before the state is saved.
		shadowOf(Looper.getMainLooper()).idle();
		Bundle state = new Bundle();
		c.saveInstanceState(state);
		FragmentManager fm = Robolectric.buildActivity(FullScreenMapSignificantActivity.class, in).create(state).get().getSupportFragmentManager();
		fm.executePendingTransactions();
		// Restoring from saved state must not add a second map fragment.
		assertEquals(1, fm.getFragments().size());
		// The restored fragment's arguments still carry every extra of the launching intent.
		assertEquals("Bundle[{trip_id=501, time=14:05, type=2, value=92 km/h}]", fm.findFragmentByTag(TAG).getArguments().toString());
	}
}
