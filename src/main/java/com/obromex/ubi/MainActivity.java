/*
 * Serves as the base screen that other screens such as SettingsIssuesActivity extend. It sets up a
 * toolbar, a right-hand drawer menu whose rows depend on the user's role and stored preferences, a
 * strip of colored notification banners, and a bound DataService that receives the vehicle
 * recorded for crash reports. onCreate loads preferences first because the toolbar, menu and badge
 * icon all read them. onStart and onStop keep a count that decides when the service is unbound.
 * onResume registers receivers that onPause unregisters, and those broadcasts feed the banner and
 * drawer refreshes.
 */
package com.obromex.ubi;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obromex.dd.AirplaneModeReceiver;
import com.obromex.dd.DataService;
import com.obromex.dd.UBIApplication;
import com.obromex.dd.UploadLogsIntentService;
import com.obromex.dd.networking.NetworkingService;
import com.obromex.dd.networking.requests.LogUploadRequest;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.holders.DrawerItemHolder;
import com.obromex.ubi.banners.NotificationBanner;
import com.obromex.ubi.customviews.TypefacedTextView;
import com.obromex.ubi.customviews.BadgeDrawable;
import com.obromex.ubi.data.DataManager;
import com.obromex.ubi.utils.PermissionHelper;
import com.obromex.ubi.utils.DeviceUtils;
import com.obromex.ubi.utils.DialogUtils;
import com.obromex.ubi.utils.LocationUtils;
import com.obromex.ubi.utils.AppInitializer;
import com.obromex.ubi.utils.LogFileHelper;
import com.obromex.ubi.utils.Analytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import me.leolin.shortcutbadger.ShortcutBadger;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * Implements ServiceConnection itself, so this same instance is passed to bindService and
 * unbindService and receives onServiceConnected and onServiceDisconnected.
 */
public class MainActivity extends AppCompatActivity implements ServiceConnection {
    DataManager dataManager;
    Toolbar toolbar;
    /**
     * Public and final so other code can queue requests on it. onStart starts it only when it is
     * not already running, and onDestroy tells it to stop; sendLogs relies on it being started.
     */
    public final SpiceManager spiceManager = new SpiceManager(NetworkingService.class);
    /**
     * Set true in onServiceConnected and false on disconnect or unbind.
     */
    private boolean serviceBound = false;
    /**
     * bindDataService checks this flag, so the calls from onCreate, onStart and setCrashVehicleId
     * issue at most one bindService until unbindDataService clears it again.
     */
    private boolean serviceBindRequested = false;
    SharedPreferences prefs;
    TextView titleView;
    ImageButton upButton;
    private ImageButton menuButton;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Number of onStart calls minus onStop calls; unbindDataService decrements it and unbinds when
     * it reaches zero.
     */
    private int startCount = 0;
    /**
     * -1 means no drawer row is selected. selectMenuItem sets it to an index into menuItems, and
     * the click handler re-checks that row after a tap, so the highlight stays on the row that was
     * selected.
     */
    private int selectedPosition = -1;
    /**
     * Pending setup count computed in buildMenuIcon; getView shows it on the SETUP_DRIVER row only
     * when it is above zero, and it is added to the toolbar badge.
     */
    private int setupBadgeCount = 0;

    /**
     * Container that refreshBanners redraws; looked up in onCreate and assumed present by every
     * banner method.
     */
    private LinearLayout notificationBannerLayout;

    /**
     * Ordered list of banners currently on screen. addBanner and removeBanner check contains
     * first, so each banner appears at most once and the layout is redrawn only when the list
     * changes.
     */
    private final ArrayList<NotificationBanner> banners = new ArrayList<>();
    /**
     * Created lazily on the first updateSettingsBanner and then reused, so later contains and
     * remove calls find the same instance.
     */
    private NotificationBanner yellowBanner;
    private NotificationBanner redBanner;
    /**
     * Created lazily in updateLowPowerBanner and reused, with no click action.
     */
    private NotificationBanner lowPowerBanner;

    /**
     * Created in onCreate, registered with appEventFilter in onResume and unregistered in onPause,
     * so app broadcasts are handled only while this screen is in the foreground.
     */
    private BroadcastReceiver appEventReceiver;
    ArrayAdapter<DrawerItem> drawerAdapter;
    private IntentFilter appEventFilter;
    /**
     * Filtered list of rows the drawer actually shows; rebuilt by buildMenuItems and read by the
     * adapter, the click listener and the selection helpers.
     */
    private ArrayList<DrawerItem> menuItems;

    /**
     * Alert count from buildMenuIcon; shown on the VEHICLE_MANAGEMENT row and added to the toolbar
     * badge.
     */
    private int vehicleBadgeCount;

    /**
     * 0 means no id is waiting. setCrashVehicleId stores an id here when the binder is absent, and
     * onServiceConnected hands it over and resets it to 0, so an id of 0 cannot be queued.
     */
    private long crashVehicleId = 0;
    /**
     * Static, so every instance of this class and its subclasses shares the last binder received.
     * It is null until the first onServiceConnected and is not cleared on disconnect or unbind.
     */
    static DataService.DataBinder dataServiceBinder;
    /**
     * Vehicle waiting to reach the binder. It is handed over in onServiceConnected, onPause and
     * onSaveInstanceState when a binder exists; getVehicle also stores the binder's current
     * vehicle here.
     */
    private Vehicle pendingVehicle;

    /**
     * Request codes shared by the storage permission request and sendLogs. DEBUG_LOGS_REQUEST
     * makes sendLogs skip its daily limit and show a toast, while SEND_LOGS_REQUEST uploads
     * silently.
     */
    private final int DEBUG_LOGS_REQUEST = 4243;
    private final int SEND_LOGS_REQUEST = 4244;

    /**
     * Each constant pairs a title string with an icon drawable. The drawer's row order comes from
     * the sequence in which buildMenuItems adds items, not from the order of declaration.
     */
    public enum DrawerItem {
        HOME(R.string.MENU_HOME, 0, R.drawable.modus_icon_white),
        PROFILE(R.string.MENU_PROFILE, 1, R.drawable.profile),
        FINDAMECHANIC(R.string.MENU_FIND_MECHANIC, 3, R.drawable.mechanic),
        NOTIFICATION_SETTINGS(R.string.MENU_NOTIFICATIONS, 4, R.drawable.ic_right_menu_notification),
        TRIP_TAG(R.string.MENU_TRIP_LOGS, 5, R.drawable.triptagging),
        SUPPORT(R.string.MENU_SUPPORT, 8, R.drawable.feedback),
        LOGOUT(R.string.MENU_LOGOUT, 9, R.drawable.logout),
        RESET(R.string.MENU_RESET, 10, R.drawable.reset),
        TRACKING_STATE(R.string.MENU_TRACKING, 13, R.drawable.tracking_on_off),
        TEXT_REPLY(R.string.MENU_TEXT_REPLY, 14, R.drawable.call_agent),
        TRIPS_NOT_MINE(R.string.MENU_NOT_MY_TRIPS, 15, R.drawable.ic_tab_trips_active),
        APP_SETTINGS(R.string.MENU_APP_SETTING, 16, R.drawable.ic_settings_cog),
        USER_MANAGEMENT(R.string.MENU_SYSTEM_USERS, 17, R.drawable.ic_right_menu_system_users),
        VEHICLE_MANAGEMENT(R.string.MENU_VEHICLE_DRIVERS, 18, R.drawable.ic_right_menu_car_circle),
        GROUP_MANAGEMENT(R.string.MENU_GROUPS, 19, R.drawable.ic_right_menu_groups),
        SETUP_DRIVER(R.string.MENU_SETUP_TASKS, 20, R.drawable.ic_right_menu_tasks),
        SHARE(R.string.MENU_SHARE, 21, android.R.drawable.ic_menu_share),
        DEBUG_LOGS(R.string.MENU_SEND_LOGS, 22, R.drawable.ic_tab_trips_active),
        ADD_DEVICE(R.string.MENU_ADD_DEVICES, 23, R.drawable.ic_right_menu_add_new_device);


        /**
         * Read directly by the drawer adapter's getView; the enclosing class can reach these
         * private fields.
         */
        private int titleRes;
        private final int iconRes;

        DrawerItem(int titleRes, int order, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Turns the AirplaneModeReceiver component on through the package manager, with
        // DONT_KILL_APP so the running process is kept. Confirming logout in the drawer turns it
        // off again.
        setAirplaneModeReceiverEnabled(true);
        dataManager = UBIApplication.getDataManager();

        // Must come before logAppState, setupToolbar and buildMenuIcon, which all read prefs.
        initPrefs();

        LocationUtils.logAppState(prefs, this, "onCreate");

        // Binding this early lets the binder arrive sooner; the serviceBindRequested flag stops
        // the call in onStart from binding a second time.
        bindDataService();

        notificationBannerLayout = findViewById(R.id.llNotificationBanners);

        setupToolbar();

        titleView = toolbar.getRootView().findViewById(R.id.tvTitle);
        menuButton = toolbar.getRootView().findViewById(R.id.btnMenu);
        // Needs prefs because buildMenuIcon reads the role, and for owner or dispatch roles it
        // also updates the launcher badge and the two badge count fields.
        menuButton.setImageDrawable(buildMenuIcon());


        // Toggles the drawer on the end side. The analytics event is logged only when the drawer
        // opens.
        menuButton.setOnClickListener(v->{
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                drawerLayout.openDrawer(Gravity.END);
                Analytics.logEvent(MainActivity.this, "Right Menu Screen");
            }
        });

        upButton = toolbar.getRootView().findViewById(R.id.btnUp);

        upButton.setImageResource(R.drawable.ic_arrow_left);
        // The up arrow first pops the fragment back stack and only leaves the screen when there is
        // nothing to pop; see onUpButtonClicked.
        upButton.setOnClickListener(v -> onUpButtonClicked());

        drawerLayout = findViewById(R.id.drawer_layout);
        // A transparent scrim leaves the content behind the open drawer undimmed.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerList = findViewById(R.id.left_drawer);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);

        TextView versionTextView = findViewById(R.id.tvVersion);
        // The null check lets layouts without a version label use this class.
        if (versionTextView != null) versionTextView.setText("7.2.3(204011684)");
        // All enum constants, used only to build the ArrayAdapter. getCount and getView below read
        // menuItems instead, so the visible rows are the filtered list and not every constant.
        DrawerItem[] drawerItems = DrawerItem.values();

        // Must run before the adapter is created and attached, because getCount reads menuItems.
        buildMenuItems();

        // The device_plugged flag is written before the event is sent, so this runs once while
        // tracking stays on. OBD devices set the flag but send no event, and the event is tagged
        // with the stored id, or 0 when none is stored.
        if (DeviceUtils.isTrackingOn(this) && !prefs.getBoolean("device_plugged", false)) {
            prefs.edit().putBoolean("device_plugged", true).apply();
            if (!DeviceUtils.getDeviceType(this).equals("obd")) {
                UBIApplication.getDataManager().sendEvent(new DeviceEvent("plugged"), prefs.getLong("id", 0));
            }
        }
        // Anonymous adapter that sizes itself and binds rows from menuItems on every call, so
        // notifyDataSetChanged is enough to pick up changed titles, badges and tracking state.
        drawerAdapter = new ArrayAdapter<DrawerItem>(this, R.layout.drawer_list_item, drawerItems) {

            @Override
            public int getCount() {
                return menuItems.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DrawerItemHolder holder;

                // Standard view-holder reuse: a new row stores its holder as a tag, and a recycled
                // row reads it back instead of looking up its views again.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.drawer_list_item, parent, false);
                    holder = new DrawerItemHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (DrawerItemHolder) convertView.getTag();
                }

                // Sets the base title first; the TRACKING_STATE and TEXT_REPLY checks below
                // overwrite it with state-dependent text.
                holder.getTitleView().setText(menuItems.get(position).titleRes);

                // Each branch sets a text color, so a recycled row that last showed LOGOUT or
                // RESET does not keep its orange or red text.
                if ((menuItems.get(position).equals(DrawerItem.LOGOUT) || menuItems.get(position).equals(DrawerItem.RESET)) && !LocationUtils.useDefaultMenuColors()) {
                    if (menuItems.get(position).equals(DrawerItem.LOGOUT)) {
                        holder.getTitleView().setTextColor(ContextCompat.getColor(MainActivity.this, R.color.orange));
                    }
                    if (menuItems.get(position).equals(DrawerItem.RESET)) {
                        holder.getTitleView().setTextColor(ContextCompat.getColor(MainActivity.this, R.color.red));
                    }
                } else {
                    holder.getTitleView().setTextColor(ContextCompat.getColor(MainActivity.this, R.color.drawer_list_item_text_selector));
                }

                if (menuItems.get(position).equals(DrawerItem.TRACKING_STATE)){
                    // The tracking title is read live on each bind, so after toggling tracking a
                    // notifyDataSetChanged shows the new state. Html.fromHtml lets the string
                    // resource carry markup.
                    String menuTitle = DeviceUtils.isTrackingOn(MainActivity.this) ? getString(R.string.MENU_TRACKING_ON): getString(R.string.MENU_TRACKING_OFF);
                    holder.getTitleView().setText(Html.fromHtml(menuTitle));
                }

                if (menuItems.get(position).equals(DrawerItem.TEXT_REPLY)){
                    String menuTitle = prefs.getBoolean("sms_response", false) ? getString(R.string.MENU_TEXT_REPLY_ON): getString(R.string.MENU_TEXT_REPLY_OFF);
                    holder.getTitleView().setText(Html.fromHtml(menuTitle));
                }

                // The badge is hidden in the else branch so recycled rows never keep a stale
                // count. For example, setupBadgeCount 3 shows "3" on SETUP_DRIVER and hides the
                // badge on every other row.
                if (menuItems.get(position).equals(DrawerItem.SETUP_DRIVER) && setupBadgeCount > 0) {
                    holder.getBadgeView().setVisibility(View.VISIBLE);
                    holder.getBadgeView().setText(String.valueOf(setupBadgeCount));
                } else {
                    holder.getBadgeView().setVisibility(View.GONE);
                }

                // Runs after the setup check and overrides its visibility for this row. With
                // vehicleBadgeCount 0 the badge stays hidden even though its text is set to "0".
                if (menuItems.get(position).equals(DrawerItem.VEHICLE_MANAGEMENT)) {
                    holder.getBadgeView().setVisibility(vehicleBadgeCount > 0 ? View.VISIBLE : View.GONE);
                    holder.getBadgeView().setText(String.valueOf(vehicleBadgeCount));
                }

                // The icon goes on the left of the title with its intrinsic size; passing 0 for
                // the other positions clears them.
                holder.getTitleView().setCompoundDrawablesWithIntrinsicBounds(menuItems.get(position).iconRes, 0, 0, 0);

                return convertView;
            }
        };

        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // ImageLoader is a process-wide singleton, so it is configured only the first time any
        // instance of this screen is created.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
            ImageLoader.getInstance().init(config);
        }

        final ImageView logoView = toolbar.getRootView().findViewById(R.id.imageLogo);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo_menu)
                .showImageForEmptyUri(R.drawable.logo_menu)
                .showImageOnFail(R.drawable.logo_menu)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // When no menu_logo is stored the URI is empty, so the loader shows the bundled logo_menu
        // image; the same image covers loading and failure.
        ImageLoader.getInstance().displayImage(prefs.getString("menu_logo", ""), logoView, options);

        // Swaps the toolbar between title and logo. Closing also rebuilds the menu icon, so badge
        // counts that changed while the drawer was open are shown; opening shows the close icon.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View view) {
                toolbar.getRootView().findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);
                logoView.setVisibility(View.GONE);
                menuButton.setImageDrawable(buildMenuIcon());

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                toolbar.getRootView().findViewById(R.id.tvTitle).setVisibility(View.GONE);
                logoView.setVisibility(View.VISIBLE);

                menuButton.setImageResource(R.drawable.ic_menu_close);

            }
        };

        drawerLayout.addDrawerListener(drawerToggle);

        // syncState runs before the indicator is disabled, so the toolbar does not draw the
        // toggle's own icon; the custom menuButton and the navigation click listener below open
        // the drawer instead.
        drawerToggle.syncState();
        drawerToggle.setDrawerIndicatorEnabled(false);
        toolbar.setNavigationOnClickListener(v -> {
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                drawerLayout.openDrawer(Gravity.END);
            }
        });

        // Only forwards to handleAppBroadcast, so the action handling stays in one method that
        // other code can also call.
        appEventReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleAppBroadcast(intent);
            }
        };

        appEventFilter = new IntentFilter();
        // The filter is built once here and reused by every registration in onResume.
        addAppActions(appEventFilter);

        AppInitializer.init(this);

        // Each creation tries an automatic upload. If storage permission is already held, sendLogs
        // runs now; otherwise the answer arrives in onRequestPermissionsResult. sendLogs itself
        // limits this path to once a day.
        requestStoragePermission(SEND_LOGS_REQUEST);
    }

    /**
     * The request code is passed through to sendLogs, so it still decides whether the daily limit
     * applies and whether toasts appear once permission has been granted.
     */
    private void requestStoragePermission(int requestCode) {
        if (PermissionHelper.hasPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        })) {
            sendLogs(requestCode);
        } else {
            PermissionHelper.requestPermissions(this, requestCode, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            });
        }
    }

    /**
     * Logs are sent only if every permission in the result was granted. One denial, or an
     * interrupted request with an empty result, drops the upload for this request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == SEND_LOGS_REQUEST || requestCode == DEBUG_LOGS_REQUEST) {
            if (grantResults.length == 0) return;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            sendLogs(requestCode);
        }
    }

    private void initPrefs() {
        // Keeps one SharedPreferences instance in a field for all later reads and writes in this
        // class.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }


    /**
     * Rebuilds the list from scratch, so it reflects the role and flags at call time. Example: a
     * driver who is not a manager or owner, on a smartphone, with feedback left at its default and
     * sharing off, gets PROFILE, NOTIFICATION_SETTINGS, TRIPS_NOT_MINE, TRIP_TAG, SUPPORT,
     * TRACKING_STATE, APP_SETTINGS and LOGOUT, which is 8 rows.
     */
    private void buildMenuItems() {

        menuItems = new ArrayList<>();

        String role = prefs.getString("role", "");
        String deviceType = DeviceUtils.getDeviceType(this);

        if (DeviceUtils.isManager()) {
            menuItems.add(DrawerItem.HOME);
        }

        if (DeviceUtils.isDriver()) {
            menuItems.add(DrawerItem.PROFILE);
        }

        if (DeviceUtils.isManager()) {
            menuItems.add(DrawerItem.SETUP_DRIVER);
            menuItems.add(DrawerItem.GROUP_MANAGEMENT);
            menuItems.add(DrawerItem.VEHICLE_MANAGEMENT);
        }

        // Only the owner role gets user management. ADD_DEVICE also needs account_order_create to
        // be true and no order link stored.
        if (role.equals("owner")) {
            menuItems.add(DrawerItem.USER_MANAGEMENT);
            if (prefs.getBoolean("account_order_create", false) && prefs.getString("account_order_create_link", "").isEmpty()) {
                menuItems.add(DrawerItem.ADD_DEVICE);
            }

        }

        menuItems.add(DrawerItem.NOTIFICATION_SETTINGS);

        if (DeviceUtils.isDriver()) {
            if (deviceType.equals("smartphone")) {
                menuItems.add(DrawerItem.TRIPS_NOT_MINE);
            }

            if (prefs.getBoolean("findMechanicEnabled", false)) {
                menuItems.add(DrawerItem.FINDAMECHANIC);
            }
        }

        if (DeviceUtils.isDriver()) {
            menuItems.add(DrawerItem.TRIP_TAG);
        }

        // Defaults to true, so the support row shows unless the feedback pref was explicitly
        // stored as false.
        if (prefs.getBoolean("feedback", true)) {
            menuItems.add(DrawerItem.SUPPORT);
        }

        // TRACKING_STATE is gated on the device type only, not the role, so any smartphone user
        // can toggle tracking.
        if (deviceType.equals("smartphone")) {
            menuItems.add(DrawerItem.TRACKING_STATE);
        }
        menuItems.add(DrawerItem.APP_SETTINGS);

        // Sharing needs both the flag and a non-empty social_url, because the SHARE click builds
        // its text from that URL.
        if (prefs.getBoolean("social_share_enabled", false) && !TextUtils.isEmpty(prefs.getString("social_url", ""))) {
            menuItems.add(DrawerItem.SHARE);
        }

        // Added last and unconditionally, so logout is always the bottom row.
        menuItems.add(DrawerItem.LOGOUT);

    }

    /**
     * Uses the application context, so the setting applies to the whole package rather than to
     * this activity.
     */
    private void setAirplaneModeReceiverEnabled(boolean enabled){
        ComponentName receiver = new ComponentName(UBIApplication.getAppContext(), AirplaneModeReceiver.class);
        UBIApplication.getAppContext().getPackageManager().setComponentEnabledSetting(receiver,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    protected void onStart() {
        // The SpiceManager is started before super.onStart and before any request can be queued on
        // it.
        if (!spiceManager.isStarted()) spiceManager.start(this);
        // Incremented before binding; unbindDataService decrements it on each onStop.
        startCount++;
        bindDataService();
        try {
            // A NullPointerException from the superclass start is logged and swallowed, so the
            // rest of the lifecycle continues.
            super.onStart();
        } catch (NullPointerException ex) {
            Log.e(MainActivity.class.getSimpleName(), Log.getStackTraceString(ex));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Decrements the start count and unbinds once no starts remain.
        unbindDataService();

        // Sent on every stop of this screen, including when another of the app's screens covers
        // it.
        sendBackgroundBroadcast();
    }

    @Override
    protected void onDestroy() {
        // shouldStop lets the SpiceManager stop after the requests it already has.
        if (spiceManager.isStarted()) spiceManager.shouldStop();
        super.onDestroy();
    }

    private void sendBackgroundBroadcast() {
        sendBroadcast(new Intent("com.obromex.ENTER_BACKGROUND"));
    }

    /**
     * Can run before onCreate reaches it, through setTitle, so it loads prefs itself when they are
     * missing.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if (toolbar != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            if (prefs == null){
                initPrefs();
            }

            // The stored value must be a string Color.parseColor accepts, such as the #rrggbb
            // default; unlike in applyTitleBarStyle, nothing here catches a parse error.
            toolbar.setTitleTextColor(Color.parseColor(prefs.getString("title_bar_text_color", "#f15b2a")));
            toolbar.setContentInsetsAbsolute(0, 0);
        }
        if (titleView == null) titleView = toolbar.getRootView().findViewById(R.id.tvTitle);
    }

    public void setTitle(String title) {
        if (toolbar == null) setupToolbar();
        // A null title leaves the current text unchanged.
        if (title != null) titleView.setText(title);
    }

    public void setToolbarBackground(int color) {
        toolbar.setBackgroundColor(color);
    }

    public void setToolbarTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setToolbarBackgroundDrawable(Drawable d) {
        toolbar.setBackground(d);
    }

    /**
     * GONE removes the up button from the layout, so the title can take its space.
     */
    void setBackButtonVisible(boolean visible) {
        if (visible) {
            upButton.setVisibility(View.VISIBLE);
        } else {
            upButton.setVisibility(View.GONE);
        }
    }

    void showMenuButton() {
        menuButton.setVisibility(View.VISIBLE);
    }

    /**
     * popBackStackImmediate returns false when the fragment back stack is empty. Only then does
     * NavUtils move up to the parent activity declared for this screen.
     */
    void onUpButtonClicked() {
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            NavUtils.navigateUpFromSameTask(this);
        }
    }


    /**
     * The background is set in one of two ways. With a title_bar_bg_image URL the bitmap is loaded
     * asynchronously and used when it arrives, falling back to title_bar_bg_color on failure.
     * Without a URL the color is applied at once. The try block then applies the title color and
     * tints the arrow, menu, close and map icons with title_bar_buttons_color. A bad color string
     * stops the remaining tints but is caught, so onResume continues.
     */
    void applyTitleBarStyle() {
            if (!prefs.getString("title_bar_bg_image", "").equals("")){
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();

                ImageLoader.getInstance().loadImage(prefs.getString("title_bar_bg_image", ""), options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        MainActivity.this.setToolbarBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setToolbarBackground(Color.parseColor(prefs.getString("title_bar_bg_color", "#000000")));
                    }
                });
            } else {
                setToolbarBackground(Color.parseColor(prefs.getString("title_bar_bg_color", "#000000")));
                System.out.println("action bar color: " + "#000000");
            }

            try{
                setToolbarTitleColor(Color.parseColor(prefs.getString("title_bar_text_color", "#f15b2a")));
                ContextCompat.getDrawable(this, R.drawable.ic_arrow_left).setColorFilter(Color.parseColor(prefs.getString("title_bar_buttons_color", "#697078")), PorterDuff.Mode.SRC_ATOP);
                ContextCompat.getDrawable(this, R.drawable.ic_menu).setColorFilter(Color.parseColor(prefs.getString("title_bar_buttons_color", "#697078")), PorterDuff.Mode.SRC_ATOP);
                ContextCompat.getDrawable(this, R.drawable.ic_menu_close).setColorFilter(Color.parseColor(prefs.getString("title_bar_buttons_color", "#697078")), PorterDuff.Mode.SRC_ATOP);
                ContextCompat.getDrawable(this, R.drawable.ic_map).setColorFilter(Color.parseColor(prefs.getString("title_bar_buttons_color", "#697078")), PorterDuff.Mode.SRC_ATOP);
            } catch (Exception ex){
                ex.printStackTrace();
            }
    }

    private void refreshBanners() {
        // Redraws the whole banner list into the layout; addBanner, removeBanner and clearBanners
        // call it after each change.
        NotificationBanner.showBanners(this, getLayoutInflater(), notificationBannerLayout, banners);
    }

    /**
     * Records the vehicle id in prefs so crash reports can name it, then gives the vehicle to the
     * service binder, or keeps it in pendingVehicle until a binder exists. A null vehicle is
     * ignored.
     */
    void setCrashVehicle(Vehicle vehicle) {
        if (vehicle != null) {
            prefs.edit().putLong("crash_data_vehicle_id", vehicle.getId()).apply();
            if (dataServiceBinder != null) {
                dataServiceBinder.setVehicle(vehicle);
                pendingVehicle = null;
            } else {
                pendingVehicle = vehicle;
            }
        }
    }

    /**
     * Unlike setCrashVehicle, a missing binder triggers bindDataService so that onServiceConnected
     * delivers the stored id.
     */
    void setCrashVehicleId(long id){
        prefs.edit().putLong("crash_data_vehicle_id", id).apply();
        if (dataServiceBinder != null) {
            dataServiceBinder.setVehicleId(id);
        } else {
            crashVehicleId = id;
            bindDataService();
        }
    }


    /**
     * Never returns null: with no vehicle from the binder or pending, it returns a new empty
     * Vehicle. When a binder exists, its vehicle is also stored in pendingVehicle, which onPause
     * then hands back to the binder.
     */
    public Vehicle getVehicle() {
        if (dataServiceBinder != null) {
            pendingVehicle = dataServiceBinder.getVehicle();
            return (pendingVehicle != null) ? pendingVehicle : new Vehicle();
        } else
            return (pendingVehicle != null) ? pendingVehicle : new Vehicle();
    }


    void addBanner(NotificationBanner newBanner) {
        // Duplicates are detected with contains, so this relies on NotificationBanner equality;
        // the lazily created banner fields are reused for that reason.
        if (!banners.contains(newBanner)) {
            banners.add(newBanner);
            refreshBanners();
        }

    }

    private void removeBanner(NotificationBanner banner) {
        if (banners.contains(banner)) {
            banners.remove(banner);
            refreshBanners();
        }

    }

    /**
     * Empties the list and redraws, which leaves the banner layout without banners.
     */
    void clearBanners() {
        banners.clear();
        refreshBanners();
    }

    /**
     * Refreshes the settings banners, including the low-power banner, and then the trip banner;
     * called on resume and from handleAppBroadcast.
     */
    private void updateBanners() {
        updateSettingsBanners();
        updateTripBanner();
    }

    private void updateSettingsBanners() {
        updateSettingsBanner(false);
    }

    /**
     * Red shows while tracking, location, location permission or background refresh is off, and
     * only for drivers. Because && binds tighter than ||, the yellow branch runs when a
     * recommended issue exists with a pending warning, or whenever force is true. Example: force
     * true and no critical problem removes red and shows yellow for 5 seconds. The low-power
     * banner is updated for every role.
     */
    void updateSettingsBanner(boolean force) {
        Intent settingsIntent = new Intent(this, SettingsIssuesActivity.class);

        if (redBanner == null) {
            // The intent is captured when the banner is first created; later calls reuse this
            // banner and its click action.
            redBanner = new NotificationBanner(R.color.btn_red_dark_red, getString(R.string.MainActivity_banner_settings_recommended_issue), v -> {
                Analytics.logEvent(this, "Red banner(disabled tracking/settings) click");
                startActivity(settingsIntent);
            });
        }

        if (yellowBanner == null) {
            yellowBanner = new NotificationBanner(R.color.yellow, getString(R.string.MainActivity_banner_settings_recommended_issue), v -> startActivity(settingsIntent));
        }
        yellowBanner.setTextColor(R.color.black);

        if (DeviceUtils.isDriver()) {

            if (LocationUtils.isTrackingDisabled(this) || LocationUtils.isLocationDisabled(this) || LocationUtils.isLocationPermissionMissing(this) || LocationUtils.isBackgroundRefreshDisabled(this)) {
                addBanner(redBanner);
            } else if (LocationUtils.hasRecommendedIssue(this) && ((UBIApplication) getApplication()).isSettingsWarningPending() || force) {
                // Recommended (non-critical) issues only flash the yellow banner for a few seconds
                removeBanner(redBanner);
                showBannerTemporarily(yellowBanner, 5000);
            } else
                removeBanner(redBanner);

        }
        updateLowPowerBanner();
    }


    /**
     * isPowerSaveMode exists only from Lollipop, so on older releases the banner is never added or
     * removed.
     */
    void updateLowPowerBanner() {
        if (lowPowerBanner == null) {
            lowPowerBanner = new NotificationBanner(R.color.btn_red_dark_red, getString(R.string.notification_low_power), null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager.isPowerSaveMode()) addBanner(lowPowerBanner);
            else removeBanner(lowPowerBanner);
        }
    }

    /**
     * The TimerTask runs on a background thread, so the removal is posted back to the UI thread,
     * where banners and their views are changed. Each call starts its own Timer, which ends after
     * its one task.
     */
    private void showBannerTemporarily(final NotificationBanner banner, int duration) {
        // The local timer is effectively final, so the task can cancel it from inside run.
        Timer timer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                MainActivity.this.runOnUiThread(() -> removeBanner(banner));
            }
        };
        addBanner(banner);
        // Example: a duration of 5000 removes the banner about five seconds after it is added,
        // unless removeBanner ran earlier, in which case the later removal finds nothing to
        // remove.
        timer.schedule(tt, duration);
    }

    /**
     * Gated on the stored deviceType pref. The click re-checks inTripNow and
     * DeviceUtils.getDeviceType at tap time, so tapping a stale banner after the trip ends does
     * nothing. A new banner object is built on each call, so add and remove depend on
     * NotificationBanner equality.
     */
    private void updateTripBanner() {
        if (prefs.getString("deviceType", "").equals("smartphone")) {
            NotificationBanner banner = new NotificationBanner(R.color.score_green_dark, getString(R.string.MainActivity_banner_stop_trip), v -> {
                if (prefs.getBoolean("inTripNow", false) && DeviceUtils.getDeviceType(this).equals("smartphone")) {
                    Intent inTripIntent = new Intent(this, InTripActivity.class);
                    startActivity(inTripIntent);
                    // Leaves this screen after opening the in-trip screen, unless this screen is
                    // the home screen.
                    finishIfNotHomeScreen();
                }
            });
            if (prefs.getBoolean("inTripNow", false)) {
                addBanner(banner);
            } else removeBanner(banner);
        }
    }

    /**
     * The intripscreenshown flag stops the in-trip screen from being opened again while it is
     * already showing; the extra marks that this app opened it.
     */
    private void openInTripScreenIfNeeded() {
        if (prefs.getBoolean("inTripNow", false) && DeviceUtils.getDeviceType(this).equals("smartphone") &&
                !prefs.getBoolean("intripscreenshown", false)) {
            Intent inTripIntent = new Intent(this, InTripActivity.class);
            inTripIntent.putExtra("openedfromapp", true);
            startActivity(inTripIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no stored auth_key the session is treated as ended and the user is logged out
        // before the rest of the resume work.
        if (prefs.getString("auth_key", "").equals("")){
            LocationUtils.logout(this, true, false);
        }
        LocationUtils.logAppState(prefs, this, "onResume");

        // Rebuilt on each resume so badge counts reflect the vehicles loaded while this screen was
        // away.
        menuButton.setImageDrawable(buildMenuIcon());

        openInTripScreenIfNeeded();

        // Paired with the unregister in onPause.
        registerReceiver(appEventReceiver, appEventFilter);



        // Any row left checked by a previous visit is cleared, then the current styling prefs are
        // applied.
        clearMenuSelection();
        applyTitleBarStyle();

        // Registers crash reporting on every resume; the listener below supplies the report text
        // and user details.
        setupHockeyApp();
        updateBanners();
        ((UBIApplication) getApplication()).onActivityResumed();

        // Every one of these four actions ends in updateSettingsBanner; only a Bluetooth STATE_OFF
        // forces the yellow banner.
        registerReceiver(stateReceiver, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        registerReceiver(stateReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        registerReceiver(stateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void onPause() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is logged instead of crashing the pause.
            unregisterReceiver(appEventReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(MainActivity.class.getSimpleName(), Log.getStackTraceString(e));
        }
        super.onPause();
        // Gives any waiting vehicle to the binder before the screen goes to the background;
        // without a binder it stays pending for onServiceConnected.
        if (pendingVehicle != null ) {
            if(dataServiceBinder != null) {
                dataServiceBinder.setVehicle(pendingVehicle);
                pendingVehicle = null;
            }
        }
        ((UBIApplication) getApplication()).onActivityPaused();

        try {
            unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(MainActivity.class.getSimpleName(), Log.getStackTraceString(e));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            // The home item toggles the end drawer. Every path returns false, so the framework
            // goes on with its default item handling.
            if (item.getItemId() == android.R.id.home) {
                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                } else {
                    drawerLayout.openDrawer(Gravity.END);
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with code 3900 only refresh the drawer rows. Code 1313 comes from the
        // APP_SETTINGS row, and RESULT_OK there finishes this screen.
        if (requestCode == 3900) {
            drawerAdapter.notifyDataSetChanged();
        } else if (requestCode == 1313) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * These actions decide which broadcasts reach handleAppBroadcast while this screen is resumed.
     */
    private void addAppActions(IntentFilter filter) {
        filter.addAction("com.obromex.updateVehicles");
        filter.addAction("com.obromex.logout");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction("com.obromex.tracking.state");
        filter.addAction("com.obromex.BACKGROUND_APP_REFRESH_STATE");
    }


    /**
     * Traced by action: logout only logs out; updateVehicles opens the in-trip screen if needed,
     * refreshes the rows and updates banners; tracking.state refreshes rows and banners; the
     * Bluetooth, location provider and background-refresh actions only update banners.
     */
    void handleAppBroadcast(Intent intent) {
        // Cases fall through on purpose: each later step also applies to the earlier actions
        switch (intent.getAction()) {
            case "com.obromex.logout":
                LocationUtils.logout(this, true, false);
                break;
            case "com.obromex.updateVehicles":
                openInTripScreenIfNeeded();
            case "com.obromex.tracking.state":
                drawerAdapter.notifyDataSetChanged();
            case BluetoothAdapter.ACTION_STATE_CHANGED:
            case LocationManager.PROVIDERS_CHANGED_ACTION:
            case "com.obromex.BACKGROUND_APP_REFRESH_STATE":
                updateBanners();
                break;
        }
    }

    private void refreshSettingsIssues() {
        // Only has an effect when this instance is a SettingsIssuesActivity, which then refreshes
        // its tracking prompt after tracking is toggled.
        if (this instanceof SettingsIssuesActivity) ((SettingsIssuesActivity) this).updateTripTrackingPrompt();
    }

    /**
     * If the item is not in menuItems, selectedPosition keeps its previous value and that row is
     * checked again.
     */
    void selectMenuItem(DrawerItem item) {
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).equals(item)) {
                selectedPosition = i;
                break;
            }
        }

        drawerList.setItemChecked(selectedPosition, true);
    }

    /**
     * Clears the check on each current row and resets selectedPosition to -1.
     */
    void clearMenuSelection() {
        selectedPosition = -1;
        int size = menuItems.size();
        for (int i = 0; i < size; i++) drawerList.setItemChecked(i, false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        clearMenuSelection();
        // Synced again after the activity's restored state is applied, so the toggle matches
        // whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware menu key toggles the drawer and is consumed; every other key goes to
            // the default handling.
            case KeyEvent.KEYCODE_MENU:
                if (drawerLayout.isDrawerOpen(Gravity.END)) drawerLayout.closeDrawers();
                else drawerLayout.openDrawer(Gravity.END);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        // An open drawer is closed first. A screen that is not the task root goes back normally.
        // At the task root, openHomeScreen returning true consumes the press; otherwise the
        // default back runs.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        } else if (!isTaskRoot()) {
            super.onBackPressed();
        } else {
            if (UBIApplication.openHomeScreen(this)) return;
            else super.onBackPressed();
        }
    }


    private void setupHockeyApp() {
        CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID", new CrashManagerListener() {
            @Override
            public String getDescription() {
                // Builds the report text: the stored vehicle id, or -1 when none is stored, on the
                // first line, then the recent screens. Removing last() repeatedly lists them in
                // descending sort order, so the set {"A","B"} with id 12 gives "Current Vehicle
                // =12\nB\nA\n". The stored set is then cleared, so the next report lists only
                // screens recorded after this one. Any exception returns its stack trace text
                // instead.
                try {
                    String result = "";
                    // Copies the set because SharedPreferences requires that the set returned by
                    // getStringSet not be modified, and the loop below empties it.
                    TreeSet<String> recentScreens = new TreeSet<String>(prefs.getStringSet("crash_data_recent_screens", new TreeSet<String>()));
                    while (recentScreens.size() > 0) {
                        result += recentScreens.last() + "\n";
                        recentScreens.remove(recentScreens.last());
                    }
                    result = "Current Vehicle =" + prefs.getLong("crash_data_vehicle_id", -1) + "\n" + result;
                    prefs.edit().remove("crash_data_recent_screens").apply();
                    return result;
                } catch (Exception ex) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    PrintStream ps = new PrintStream(os);
                    ex.printStackTrace(ps);
                    ps.close();
                    return "Crash!: " + os.toString();
                }
            }

            @Override
            public String getUserID() {
                // Account, role and server URL on separate lines, each replaced by "-" when not
                // stored.
                return prefs.getString("logged_in_account", "-") + "\n" + prefs.getString("role", "-") + "\n" + prefs.getString("url", "-");
            }

            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });

    }


    private void bindDataService() {
        if (!serviceBindRequested) {
            // BIND_AUTO_CREATE creates the service if it is not running; the flag is set only
            // after the call.
            bindService(new Intent(this, DataService.class), this, BIND_AUTO_CREATE);
            Log.i("BindingService", "dataService");
            serviceBindRequested = true;
        }
    }

    /**
     * onStart increments startCount and onStop calls this, so the count tracks how many starts are
     * still unmatched. The unbind happens when the count reaches zero and a bind was requested,
     * whether or not its connection has arrived or was lost. Clearing serviceBindRequested lets
     * the next bindDataService issue a fresh bind.
     */
    private void unbindDataService() {
        startCount--;
        if (startCount <= 0 && serviceBindRequested) {
            unbindService(this);
            serviceBound = false;
            serviceBindRequested = false;
        }
    }

    /**
     * Only the owner and dispatch roles get badges. Example: 2 pending setups and 1 vehicle alert
     * give a toolbar badge of 3 and a launcher badge of 2. Other roles get the plain icon, and the
     * two count fields keep whatever values they held before.
     */
    protected Drawable buildMenuIcon() {

        String role = prefs.getString("role", "");
        if (role.equals("owner") || role.equals("dispatch")) {
            ArrayList<Vehicle> vehicles = new ArrayList<>();
            vehicles.addAll(UBIApplication.getDataManager().getVehicles());
            setupBadgeCount = DeviceUtils.countPendingSetups(vehicles);
            // A count of 0 clears the launcher badge, so it never shows a stale number.
            if (setupBadgeCount > 0) ShortcutBadger.applyCount(UBIApplication.getAppContext(), setupBadgeCount);
            else ShortcutBadger.applyCount(UBIApplication.getAppContext(), 0);


            vehicleBadgeCount = DeviceUtils.countVehicleAlerts(vehicles);
            if (setupBadgeCount > 0 || vehicleBadgeCount > 0)
                return buildBadgeIcon(setupBadgeCount + vehicleBadgeCount);
        }
        return ContextCompat.getDrawable(this, R.drawable.ic_menu);
    }

    /**
     * Reuses the BadgeDrawable already in the layer for counts below 10 and creates a new one for
     * larger counts. Example: a count of 12 always gets a new BadgeDrawable.
     */
    private Drawable buildBadgeIcon(int count) {
        LayerDrawable mainDrawable = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.hamburger_badger);
        BadgeDrawable badgeDrawable = null;
        Drawable reuse = mainDrawable.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable && count < 10) {
            badgeDrawable = (BadgeDrawable) reuse;
        } else {
            badgeDrawable = new BadgeDrawable(this, 2.0F, R.color.menu_red);
        }
        badgeDrawable.setCount(count);
        // mutate gives this drawable its own state, so replacing the badge layer does not change
        // other drawables loaded from the same resource.
        mainDrawable.mutate();
        mainDrawable.setDrawableByLayerId(R.id.ic_badge, badgeDrawable);
        return mainDrawable;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        serviceBound = true;
        // Stores the binder in the static field, where every instance of this class and its
        // subclasses reads it.
        dataServiceBinder = (DataService.DataBinder) service;

        // The pending vehicle is handed over before the pending id, so when both are queued the id
        // is applied last.
        if (pendingVehicle != null) {
            dataServiceBinder.setVehicle(pendingVehicle);
            pendingVehicle = null;
        }

        if (crashVehicleId != 0){
            dataServiceBinder.setVehicleId(crashVehicleId);
            crashVehicleId = 0;
        }

        Log.i("Service BOUND", name.flattenToString());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is reset here; the static binder keeps its last value.
        serviceBound = false;
        Log.i("Service UnBOuND", name.flattenToShortString());
    }


    private void finishIfNotHomeScreen() {
        // Used before opening another screen, so the home screen stays in the task while other
        // screens are replaced.
        if (!UBIApplication.isHomeScreen(this)) finish();
    }

    // Bluetooth being switched off forces the settings banner to show
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean bluetoothOff = false;

            // Only Bluetooth broadcasts carry EXTRA_STATE. Power-save, airplane and connectivity
            // broadcasts read the default -1 and call updateSettingsBanner without forcing.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_OFF) {
                bluetoothOff = true;
            }

            updateSettingsBanner(bluetoothOff);
        }
    };


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Flushes the pending vehicle before state is saved, in case the activity is later
        // destroyed while in the background.
        if (pendingVehicle != null ) {
            if(dataServiceBinder != null) {
                dataServiceBinder.setVehicle(pendingVehicle);
                pendingVehicle = null;
            }
        }
        super.onSaveInstanceState(outState);
    }




    /**
     * Maps a tapped row to its action through menuItems, so the row position and the item match as
     * long as the adapter shows the same list. Most branches log an analytics event, leave a
     * non-home screen, start the target and re-check the selected row. Every handled position ends
     * by closing the drawers.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            // The bound check guards against positions beyond menuItems.
            if (position < menuItems.size()) {
                switch (menuItems.get(position)) {

                    case PROFILE: {
                        Analytics.logEvent(MainActivity.this, "PROFILE item click");
                        // finishIfNotHomeScreen closes this screen unless it is the home screen. The
                        // following startActivity still opens the target, because finish() only
                        // schedules the close.
                        finishIfNotHomeScreen();
                        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                        drawerList.setItemChecked(selectedPosition, true);

                        break;
                    }

                    case TRIPS_NOT_MINE: {
                        Analytics.logEvent(MainActivity.this, "NOT MY TRIPS item click");
                        finishIfNotHomeScreen();
                        startActivity(new Intent(MainActivity.this, TripsNotMineActivity.class));
                        drawerList.setItemChecked(selectedPosition, true);
                        break;
                    }
                    case FINDAMECHANIC:
                        Analytics.logEvent(MainActivity.this, "FIND MECHANIC item click");
                        finishIfNotHomeScreen();
                        startActivity(new Intent(MainActivity.this, FindMechanicActivity.class));
                        drawerList.setItemChecked(selectedPosition, true);
                        break;
                    case NOTIFICATION_SETTINGS:
                        Analytics.logEvent(MainActivity.this, "NOTIFICATIONS item click");
                        finishIfNotHomeScreen();
                        // Reads the role from the application's preferences with "restricted" as
                        // the default, so any user not stored as a driver gets
                        // NotificationSettingsActivity.
                        if ("driver".equals(UBIApplication.getPreferences().getString("role", "restricted") )) {
                            startActivity(new Intent(MainActivity.this, NotificationSettingActivity.class));
                        } else
                            startActivity(new Intent(MainActivity.this, NotificationSettingsActivity.class));
                        drawerList.setItemChecked(selectedPosition, true);
                        break;

                    case USER_MANAGEMENT:
                        Analytics.logEvent(MainActivity.this, "USERS item click");
                        finishIfNotHomeScreen();
                        startActivity(new Intent(MainActivity.this, UserActivity.class));
                        drawerList.setItemChecked(selectedPosition, true);
                        break;
                    case VEHICLE_MANAGEMENT:
                        Analytics.logEvent(MainActivity.this, "VEHICLES / DRIVERS item click");
                        finishIfNotHomeScreen();
                        Intent assignIntent = new Intent(MainActivity.this, AssignVehicleDriverActivity.class);
                        finishIfNotHomeScreen();
                        startActivity(assignIntent);
                        drawerList.setItemChecked(selectedPosition, true);
                        break;
                    case GROUP_MANAGEMENT:
                        Analytics.logEvent(MainActivity.this, "GROUPS item click");
                        finishIfNotHomeScreen();
                        startActivity(new Intent(MainActivity.this, GroupManagementActivity.class));
                        drawerList.setItemChecked(selectedPosition, true);
                        break;
                    case ADD_DEVICE:
                        Analytics.logEvent(MainActivity.this, "ADD DEVICES item click");
                        finishIfNotHomeScreen();
                        startActivity(new Intent(MainActivity.this, AddDeviceActivity.class));
                        drawerList.setItemChecked(selectedPosition, true);
                        break;
                    case TRIP_TAG:
                        Analytics.logEvent(MainActivity.this, "TRIP LOGS item click");
                        finishIfNotHomeScreen();
                        startActivity(new Intent(MainActivity.this, TripLogActivity.class));
                        drawerList.setItemChecked(selectedPosition, true);
                        break;

                    case TRACKING_STATE:

                        Analytics.logEvent(MainActivity.this, "Tracking Turn On");
                        // Tracking is toggled through a dialog flow; the callback refreshes the
                        // row title and, on a settings-issues screen, its tracking prompt.
                        DeviceUtils.toggleTracking(MainActivity.this.getSupportFragmentManager(), MainActivity.this, (observable, data) -> {
                            drawerAdapter.notifyDataSetChanged();
                            refreshSettingsIssues();
                        });

                        drawerList.setItemChecked(selectedPosition, true);
                        break;

                    case TEXT_REPLY:
                        startActivity(new Intent(MainActivity.this, CallingSettingActivity.class));
                        // This item keeps the current screen open and opens the calling settings
                        // with a slide-in-from-top animation.
                        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
                        drawerList.setItemChecked(selectedPosition, true);
                        break;

                    case APP_SETTINGS: {
                        Analytics.logEvent(MainActivity.this, "SETTINGS item click");
                        finishIfNotHomeScreen();
                        // Started with request code 1313, which onActivityResult handles by
                        // finishing this screen on RESULT_OK.
                        startActivityForResult(new Intent(MainActivity.this, SettingsIssuesActivity.class), 1313);
                        drawerList.setItemChecked(selectedPosition, true);
                        break;
                    }
                    case SUPPORT: {
                        Analytics.logEvent(MainActivity.this, "SUPPORT item click");
                        // The support address comes from the support_email pref, or from the
                        // bundled string when none is stored.
                        String email = UBIApplication.getPreferences().getString("support_email", getString(R.string.send_mail_support_email));
                        TypefacedTextView textView = new TypefacedTextView(MainActivity.this, null);
                        textView.setText(String.format(getString(R.string.email_support_popup), email));
                        textView.setTypeface(getResources().getString(R.string.font_light));
                        // Converts 24 dp to pixels for the current density; on a density of 2.0
                        // this gives 48 px of side padding.
                        int dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
                        textView.setPadding(dim, 0, dim, 0);
                        Analytics.trackScreen(MainActivity.this, "Support Screen");
                        // On Send, the log zip is uploaded by UploadLogsIntentService and a mail
                        // chooser is opened with the address and a subject that includes the
                        // user's name. When no mail app can handle the intent, the
                        // ActivityNotFoundException is caught and a toast is shown.
                        DialogUtils.showCustomViewDialog(MainActivity.this.getSupportFragmentManager(), (dialog, which) -> {
                                    SharedPreferences prefs = UBIApplication.getPreferences();
                                    String userName = prefs.getString("first_name", "") + " " + prefs.getString("last_name", "");
                                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                    Analytics.logEvent(MainActivity.this, "Send button click");
                                    Intent intent = new Intent(MainActivity.this, UploadLogsIntentService.class);
                                    intent.putExtra(UploadLogsIntentService.EXTRA_FILE_PATH, LogFileHelper.getLogDirectory() + "/ModusLog.zip");
                                    startService(intent);
                                    emailIntent.setType("message/rfc822");
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.email_support_subject), userName));
                                    try {
                                        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail_dialog)));
                                    } catch (ActivityNotFoundException ex) {
                                        Toast.makeText(MainActivity.this, getString(R.string.send_mail_dialog_no_clients), Toast.LENGTH_SHORT).show();
                                    }
                                }, getString(R.string.email_support_popup_title),
                                getString(R.string.send),
                                getString(R.string.dismiss),
                                MainActivity.this, textView);

                        drawerList.setItemChecked(selectedPosition, true);
                        break;
                    }
                    case LOGOUT: {
                        Analytics.logEvent(MainActivity.this, "LOGOUT item click");
                        String logoutTitle = getString(R.string.logout);
                        String logoutMessage = getString(R.string.logout_confirmation_question_non_driver);
                        // Confirming turns the airplane-mode receiver off before logging out.
                        DialogUtils.showConfirmDialog(MainActivity.this.getSupportFragmentManager(), (dialog, which) -> {
                            setAirplaneModeReceiverEnabled(false);
                            LocationUtils.logout(MainActivity.this, true, false);
                        }, logoutTitle, getString(R.string.logout), MainActivity.this, logoutMessage);
                        drawerList.setItemChecked(selectedPosition, true);

                        break;
                    }
                    case RESET: {
                        Analytics.logEvent(MainActivity.this, "RESET item click");
                        LocationUtils.showResetDialog(MainActivity.this.getSupportFragmentManager(), MainActivity.this);
                        drawerList.setItemChecked(selectedPosition, true);
                        break;
                    }
                    case DEBUG_LOGS:{
                        Analytics.logEvent(MainActivity.this, "LOGS item click");
                        requestStoragePermission(DEBUG_LOGS_REQUEST);
                        break;
                    }
                    case HOME:{
                        Analytics.logEvent(MainActivity.this, "HOME item click");
                        // Opens the home screen and then finishes this screen unless it is itself
                        // the home screen.
                        UBIApplication.openHomeScreen(MainActivity.this);
                        finishIfNotHomeScreen();
                        drawerList.setItemChecked(selectedPosition, true);
                        break;
                    }
                    case SHARE:{
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is social_text, a space, then social_url; buildMenuItems
                        // shows this row only when the URL is non-empty.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, prefs.getString("social_text","") +  " " + prefs.getString("social_url", ""));
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                        break;
                    }
                    case SETUP_DRIVER:{
                        drawerList.setItemChecked(selectedPosition, true);
                        Analytics.logEvent(MainActivity.this, "INVITE DRIVERS item click");
                        finishIfNotHomeScreen();
                        Intent setupIntent = new Intent(MainActivity.this, SetupDriversActivity.class);
                        // The extra is always true for this row.
                        setupIntent.putExtra("isDriver", true);
                        startActivity(setupIntent);
                        break;
                    }
                    default:
                        break;
                }

                // Runs after every handled item, including DEBUG_LOGS and SHARE, which do not
                // re-check the row.
                drawerLayout.closeDrawers();
            }
        }
    }

    /**
     * 24 * 60 * 60 * 1000 is 86,400,000 ms, which still fits in an int. Example: an automatic
     * request 10 hours after the last upload is skipped, while a DEBUG_LOGS_REQUEST uploads anyway
     * and shows a toast. With no stored time the default 0 makes the first upload go through.
     */
    private void sendLogs(int requestCode) {
        boolean showToast = (requestCode == DEBUG_LOGS_REQUEST);
        // Logs are uploaded at most once a day unless the user asked for it
        if ((System.currentTimeMillis() - prefs.getLong("last_files_send", 0) > 24 * 60 * 60 * 1000) || showToast) {
            spiceManager.execute(new LogUploadRequest(LogFileHelper.getLogDirectory() + "/ModusLog.zip"), new RequestListener() {

                @Override
                public void onRequestSuccess(Object result) {
                    onLogsSent((String) result);
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // The time is recorded on failure too, so an automatic upload that failed is
                    // not retried for a day.
                    prefs.edit().putLong("last_files_send", System.currentTimeMillis()).apply();
                    if (showToast)
                        Toast.makeText(getApplicationContext(), R.string.send_logs_failure_toast, Toast.LENGTH_SHORT).show();
                }

                // The request's result is cast to String here, so the request must return a
                // String.
                public void onLogsSent(String result) {
                    prefs.edit().putLong("last_files_send", System.currentTimeMillis()).apply();
                    if (showToast)
                        Toast.makeText(getApplicationContext(), R.string.send_logs_success_toast, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Recomputes the badge counts before the rows are redrawn, so the badges use the new values;
     * buildMenuItems is not called, so the set of rows stays as built.
     */
    protected void refreshMenu() {
        menuButton.setImageDrawable(buildMenuIcon());
        drawerAdapter.notifyDataSetChanged();
    }

}
