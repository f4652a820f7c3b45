/*
 * Shows one recorded trip of one vehicle. The map carries the route with its speeding, unmatched
 * and speed-monitor segments, event markers, and the vehicle's boundaries and destinations; a
 * sliding panel below it holds summary stats, events, feedback and buttons for tagging the trip or
 * marking it as someone else's driving. onCreate first shows whatever the data manager has cached.
 * Once the local vehicle read succeeds, a chain of asynchronous spiceManager requests fetches the
 * stored trip, trip details with address lookups, events, tags, feedback options, boundaries,
 * limits and speed-monitor state. Most replies store their result in a field and call displayTrip
 * or drawTripOnMap, which rebuild the screen or map from the current fields, so replies may land
 * in any order.
 */
package com.obromex.ubi;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obromex.dd.UBIApplication;
import com.obromex.dd.local.requests.FeedbackListRequest;
import com.obromex.dd.local.requests.SaveTripRequest;
import com.obromex.dd.local.requests.TripRequest;
import com.obromex.dd.local.requests.TripTagRequest;
import com.obromex.dd.local.requests.VehicleLocalRequest;
import com.obromex.dd.networking.model.AlertsSpec;
import com.obromex.dd.networking.model.BoundaryItem;
import com.obromex.dd.networking.model.DestinationItem;
import com.obromex.dd.networking.model.FeedbackOption;
import com.obromex.dd.networking.model.LimitsArray;
import com.obromex.dd.networking.model.RouteNotMatched;
import com.obromex.dd.networking.model.SpeedMonitorState;
import com.obromex.dd.networking.model.Trip;
import com.obromex.dd.networking.model.TripTag;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.dd.networking.requests.AddressRequest;
import com.obromex.dd.networking.requests.FeedbackOptionsRequest;
import com.obromex.dd.networking.requests.SpeedMonitorRequest;
import com.obromex.dd.networking.requests.TripBoundariesRequest;
import com.obromex.dd.networking.requests.TripDetailsRequest;
import com.obromex.dd.networking.requests.TripEventsRequest;
import com.obromex.dd.networking.requests.TripMineRequest;
import com.obromex.dd.networking.requests.TripRefreshRequest;
import com.obromex.dd.networking.requests.TripTagUpdateRequest;
import com.obromex.dd.networking.requests.VehicleLimitsRequest;
import com.obromex.dd.networking.requests.VehicleTripRequest;
import com.obromex.dd.networking.responses.AddressResponse;
import com.obromex.dd.networking.responses.BoundariesResponse;
import com.obromex.dd.networking.responses.FeedbackOptionsResponse;
import com.obromex.dd.networking.responses.LimitsResponse;
import com.obromex.dd.networking.responses.SimpleResponse;
import com.obromex.dd.networking.responses.SpeedMonitorResponse;
import com.obromex.dd.networking.responses.TripEventsResponse;
import com.obromex.dd.networking.responses.TripResponse;
import com.obromex.dd.networking.responses.VehicleTripResponse;
import com.obromex.ubi.adapters.holders.TripButtonHolder;
import com.obromex.ubi.adapters.holders.TripInfoHolder;
import com.obromex.ubi.customviews.FeedbackView;
import com.obromex.ubi.customviews.InfoDialogFragment;
import com.obromex.ubi.customviews.TripEventsView;
import com.obromex.ubi.dialogs.TripTagsDialog;
import com.obromex.ubi.utils.Analytics;
import com.obromex.ubi.utils.DateFormatUtils;
import com.obromex.ubi.utils.DialogUtils;
import com.obromex.ubi.utils.ErrorHandler;
import com.obromex.ubi.utils.LocationUtils;
import com.obromex.ubi.utils.MapUtils;
import com.obromex.ubi.utils.NumberUtils;
import com.obromex.ubi.utils.DimensionUtils;
import com.obromex.ubi.utils.UnitUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Activity behind the trip detail screen. spiceManager and dataManager, used throughout, come from
 * MainActivity. As the single click listener, onClick dispatches on view id for the floating
 * button, satellite toggle, not-my-driving button, tag button and route legend.
 */
public class TripDetailActivity extends MainActivity implements View.OnClickListener {
    /**
     * Local database id of the vehicle, read from the BaseColumns._ID extra; 0 when the extra is
     * absent. Every vehicle request uses it, and showTripTagsDialog compares it with the
     * "vehicle_id" preference.
     */
    private long vehicleDbId = 0l;
    /**
     * Id from the "tripId" extra; used to read the cached trip and the stored trip.
     */
    private long tripId = 0l;
    /**
     * Trip currently on screen. It may be null until a copy arrives, and it is replaced by the
     * cached copy, the stored copy from loadStoredTrip and the network copy from loadTripDetails.
     */
    private Trip trip;
    /**
     * Tag of the trip, filled by refreshTripTag or the tags dialog. Null until loaded;
     * updateTagTripButton treats null and a tag named "Untagged" alike.
     */
    private TripTag tripTag;
    private SharedPreferences preferences;
    private MapView mapView;
    private GoogleMap googleMap;
    private LinearLayout eventsContainer, feedbackContainer;
    private ViewGroup tripInfoContainer, eventsStatusContainer, previewStatsContainer;
    private ScrollView scrollView;
    private View spaceView;
    private Typeface lightFont, mediumFont;
    private ImageView tripTitleIcon;
    private LinearLayout feedbackList;
    private TripButtonHolder notMyDrivingButton, tagTripButton;
    /**
     * Stat holders keyed by their localized label strings. Any lookup must build the key with the
     * same getString call used in initStatsItems, or get returns null.
     */
    private Map<String, TripInfoHolder> statsItems;
    private TextView eventCountView;
    private ImageButton tripTypeAlertButton, satelliteButton, drivingTimeButton, dailyMileageButton;
    private Drawable satelliteIcon;
    /**
     * Feedback choices; null until loadFeedbackOptions replies, and showFeedback does nothing
     * while it is null.
     */
    private ArrayList<FeedbackOption> feedbackOptions;
    private TextView loadingView;
    private TextView tripTitleView;
    private TextView tripDateView;
    private TextView startTimeView;
    private TextView stopTimeView;
    private TextView previewDistanceView;
    private TextView previewDurationView;
    private TextView previewEventsView;
    private View progressView;
    /**
     * Main-thread handler that drives loadingRunnable; onDestroy clears all its callbacks.
     */
    private Handler handler;
    private Runnable loadingRunnable;
    /**
     * False until set from the "speed_monitor" extra or a SpeedMonitorRequest reply. It gates the
     * monitor polylines, the monitor markers, the legend block and the extra text in the route
     * dialog.
     */
    private boolean speedMonitorEnabled;

    private TripEventsView alertsView;

    /**
     * Boundaries and limits stay null until their requests succeed; drawBoundaries skips whichever
     * is still null.
     */
    private List<BoundaryItem> boundaries;
    private LimitsArray limits;
    /**
     * Count of address lookups not yet answered for the current trip details reply. It is
     * recreated with each reply, and the trip is redrawn when it drops to zero.
     */
    private AtomicInteger pendingRequests;
    /**
     * Time formatter built in displayTrip with the vehicle's time zone; setDateText relies on
     * displayTrip having set it first.
     */
    private SimpleDateFormat timeFormat;
    private Vehicle vehicle;
    private SlidingUpPanelLayout slidingPanel;
    /**
     * Point whose dialog is open, and that dialog. Address callbacks use both to refresh the open
     * dialog text; the dialog's OK button resets both to null.
     */
    private Trip.TripPoint selectedPoint = null;
    private InfoDialogFragment pointDialog = null;
    /**
     * drawTripOnMap draws only after mapLoaded (set by the map-loaded callback) or mapReady is
     * true. cameraPositioned makes the camera fit the route once, so later redraws keep the user's
     * pan and zoom.
     */
    private boolean mapLoaded, mapReady, cameraPositioned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so the views already exist while the
        // superclass initializes.
        setContentView(com.obromex.tdrive.fleet.R.layout.activity_trip_detail);

        super.onCreate(savedInstanceState);
        vehicleDbId = getIntent().getLongExtra(BaseColumns._ID, 0l);
        tripId = getIntent().getLongExtra("tripId", 0l);
        // An explicit extra wins. Otherwise the state is fetched asynchronously, and
        // speedMonitorEnabled stays false until that reply.
        if (getIntent().hasExtra("speed_monitor")) {
            speedMonitorEnabled = getIntent().getBooleanExtra("speed_monitor", false);
        } else {
            loadSpeedMonitorState(vehicleDbId);
        }
        // Cached copies from the data manager, shown at once. Either may be null when nothing has
        // been stored yet.
        trip = UBIApplication.getDataManager().getTrip(tripId);
        vehicle = UBIApplication.getDataManager().getVehicle(vehicleDbId);

        setTitle(getString(com.obromex.tdrive.fleet.R.string.title_trip_detail));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Vehicle id of this device's own vehicle; 0 when never stored.
        long vehicleId = preferences.getLong("vehicle_id", 0);

        // initViews assigns the view fields. It must run before any of them is used, starting
        // with the listener below.
        initViews();
        tripTypeAlertButton.setOnClickListener(view -> showLowGpsDialog());

        // statsItems is created before initStatsItems fills it. Later lookups use the
        // same localized strings as keys.
        statsItems = new HashMap<>();
        initStatsItems();
        // The not-my-driving button is offered only when the cached vehicle is a "smartphone"
        // device whose id matches this device's vehicle. With no cached vehicle the button stays
        // hidden, and handleVehicle does not revisit this choice.
        if (vehicle != null && vehicle.getDeviceType().equals("smartphone") && vehicleId == vehicle.getId()) {
            notMyDrivingButton.setVisibility(View.VISIBLE);
            notMyDrivingButton.setOnClickListener(this);
        } else {
            notMyDrivingButton.setVisibility(View.GONE);
        }
        tagTripButton.setOnClickListener(this);

        lightFont = Typeface.createFromAsset(getAssets(), getString(com.obromex.tdrive.fleet.R.string.font_file_light));
        mediumFont = Typeface.createFromAsset(getAssets(), getString(com.obromex.tdrive.fleet.R.string.font_file_medium));

        // Pixel heights animated by the panel: events status grows from 0 to 110dp, preview stats
        // shrinks from 50dp to 0 and the spacer from 30dp to 0. At slideOffset 0.5 they are 55dp,
        // 25dp and 15dp, and the scroll view alpha is 0.9 + 0.5 × 0.1 = 0.95.
        final float spaceHeight = DimensionUtils.dpToPx(this, 30);
        final float eventsHeight = DimensionUtils.dpToPx(this, 110);
        final float previewLayoutHeight = DimensionUtils.dpToPx(this, 50);

        // The panel starts collapsed, so the events status row starts with zero height.
        eventsStatusContainer.getLayoutParams().height = 0;
        eventsStatusContainer.requestLayout();
        scrollView.setAlpha(0.9f);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            boolean isPanelCollapsed = false;
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                eventsStatusContainer.getLayoutParams().height = (int)(eventsHeight * slideOffset);
                eventsStatusContainer.requestLayout();
                previewStatsContainer.getLayoutParams().height = (int)(previewLayoutHeight * (1 - slideOffset));
                previewStatsContainer.requestLayout();
                spaceView.getLayoutParams().height = (int)(spaceHeight * (1 - slideOffset));
                spaceView.requestLayout();
                // Any slide hides the satellite button; it reappears only when the panel reaches
                // COLLAPSED.
                if (satelliteButton.getVisibility() == View.VISIBLE) {
                    satelliteButton.setVisibility(View.GONE);
                }
                scrollView.setAlpha(0.9f + (slideOffset * (1f - 0.9f)));
                if (!isPanelCollapsed) {
                    isPanelCollapsed = true;
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    // Returning to the top on collapse means the next expand starts from the first
                    // row.
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                    Log.i("SLIDING PANEL", "onPanelCollapsed");
                    satelliteButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Both flags start false, so the first drawTripOnMap after the map arrives only registers
        // the map-loaded callback.
        mapLoaded = mapReady = false;
        mapView = findViewById(com.obromex.tdrive.fleet.R.id.mapview);
        // MapView needs the activity lifecycle forwarded. onCreate is forwarded here; onResume,
        // onPause, onDestroy and onLowMemory are forwarded below.
        mapView.onCreate(savedInstanceState);
        // The map is kept in the field only here. All controls are disabled because the activity
        // supplies its own buttons. The closing drawTripOnMap call waits for the map to finish
        // loading before drawing.
        mapView.getMapAsync(googleMap -> {
            googleMap.clear();
            TripDetailActivity.this.googleMap = googleMap;
            TripDetailActivity.this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            TripDetailActivity.this.googleMap.getUiSettings().setZoomControlsEnabled(false);
            TripDetailActivity.this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            MapsInitializer.initialize(TripDetailActivity.this);
            drawTripOnMap();
        });
        // mutate gives this drawable its own state, so the blue filter does not tint other users
        // of ic_satellite. The filtered copy marks satellite mode.
        satelliteIcon = ContextCompat.getDrawable(this, com.obromex.tdrive.fleet.R.drawable.ic_satellite).mutate();
        satelliteIcon.setColorFilter(ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.blue), PorterDuff.Mode.SRC_ATOP);
        satelliteButton.setOnClickListener(this);
        handler = new Handler();
        loadingRunnable = new LoadingTextRunnable();

        // The panel stays disabled until displayTrip finishes with a trip. The loading text starts
        // cycling half a second from now.
        slidingPanel.setEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
        handler.postDelayed(loadingRunnable, 500);
        // INVISIBLE keeps the feedback area's space; showFeedback later makes it VISIBLE or GONE.
        feedbackContainer.setVisibility(View.INVISIBLE);

        spiceManager.execute(new VehicleLocalRequest(vehicleDbId), new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleVehicle((Vehicle) o);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void handleVehicle(Vehicle vehicle_)
            {
                // After the vehicle is read, these steps run in this order. If the request fails,
                // none of them runs and the screen stays in its loading state. The vehicle read
                // here replaces the field, which is null when the vehicle was not yet stored in
                // onCreate.
                vehicle = vehicle_;
                setCrashVehicle(vehicle_);
                updateIdleTime();
                loadFeedbackOptions();
                loadStoredTrip();
                // vehicle is already assigned at this point. The details request takes it, and
                // loadTripEvents, started from the details reply, reads its time zone.
                loadTripDetails();
                loadBoundariesAndLimits();
            }
        });
    }

    /**
     * Fetches the speed-monitor flag from the network, falling back to the state cached in the
     * data manager if the request fails. A found state sets the flag, shows or hides the legend
     * and redraws the map. With no state the flag becomes false, and neither the legend nor the
     * map is touched.
     */
    private void loadSpeedMonitorState(long vehicleId) {
        spiceManager.execute(new SpeedMonitorRequest(vehicleId), new RequestListener() {
            @Override
            public void onRequestSuccess(Object response) {
                handleSpeedMonitor((SpeedMonitorResponse) response);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                SpeedMonitorState monitorState = dataManager.getSpeedMonitorState(vehicleId);
                if (monitorState != null) {
                    speedMonitorEnabled = monitorState.isEnabled();
                    setSpeedMonitorVisible(speedMonitorEnabled);
                    drawTripOnMap();
                } else {
                    speedMonitorEnabled = false;
                }
            }

            public void handleSpeedMonitor(SpeedMonitorResponse response) {
                SpeedMonitorState monitorState = response.getState();
                if (monitorState != null) {
                    speedMonitorEnabled = monitorState.isEnabled();
                    drawTripOnMap();
                    setSpeedMonitorVisible(speedMonitorEnabled);
                } else {
                    speedMonitorEnabled = false;
                }
            }
        });
    }

    /**
     * Looks up every view field, creates the two button holders in their default outlined look,
     * and wires the floating button and route legend to onClick. Must run before anything touches
     * a view field.
     */
    private void initViews() {
        slidingPanel = findViewById(com.obromex.tdrive.fleet.R.id.sliding_layout);
        eventsStatusContainer = findViewById(com.obromex.tdrive.fleet.R.id.lEventsStatus);
        tripInfoContainer = findViewById(com.obromex.tdrive.fleet.R.id.infoTrip);
        previewStatsContainer = findViewById(com.obromex.tdrive.fleet.R.id.lPreviewStats);
        scrollView = findViewById(com.obromex.tdrive.fleet.R.id.scrollView);
        spaceView = findViewById(com.obromex.tdrive.fleet.R.id.llSpace);

        FloatingActionButton button = findViewById(com.obromex.tdrive.fleet.R.id.buttonFloat);
        button.setOnClickListener(this);

        //Title
        tripTitleView = findViewById(com.obromex.tdrive.fleet.R.id.tvTripTitle);
        tripTitleIcon = findViewById(com.obromex.tdrive.fleet.R.id.ivTripTitle);

        tripDateView = findViewById(com.obromex.tdrive.fleet.R.id.tvTripDate);
        startTimeView = findViewById(com.obromex.tdrive.fleet.R.id.tvTripStartTime);
        stopTimeView = findViewById(com.obromex.tdrive.fleet.R.id.tvTripStopTime);

        feedbackList = findViewById(com.obromex.tdrive.fleet.R.id.lvFeedback);

        eventCountView = findViewById(com.obromex.tdrive.fleet.R.id.tvCountEvents);
        previewDistanceView = findViewById(com.obromex.tdrive.fleet.R.id.tvPreviewDistance);
        previewDurationView = findViewById(com.obromex.tdrive.fleet.R.id.tvPreviewDuration);
        previewEventsView = findViewById(com.obromex.tdrive.fleet.R.id.tvPreviewEventsCount);

        feedbackContainer = findViewById(com.obromex.tdrive.fleet.R.id.feedback_container);
        eventsContainer = findViewById(com.obromex.tdrive.fleet.R.id.events_container);
        tripTypeAlertButton = findViewById(com.obromex.tdrive.fleet.R.id.ibTripTypeAlert);

        loadingView = findViewById(com.obromex.tdrive.fleet.R.id.tvLoading);

        notMyDrivingButton = new TripButtonHolder(this, com.obromex.tdrive.fleet.R.id.btnNotMyDriving,
                com.obromex.tdrive.fleet.R.drawable.btn_red_stroke_dark_red_rounded_radius_8,
                com.obromex.tdrive.fleet.R.drawable.ic_not_checked_red,
                ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.red),
                getString(com.obromex.tdrive.fleet.R.string.not_my_driving));
        tagTripButton = new TripButtonHolder(this, com.obromex.tdrive.fleet.R.id.btnTagTrip,
                com.obromex.tdrive.fleet.R.drawable.btn_black_stroke_gray_rounded_radius_8,
                com.obromex.tdrive.fleet.R.drawable.ic_edit_white,
                ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.black),
                getString(com.obromex.tdrive.fleet.R.string.TripDetails_tag_this_trip));

        progressView = findViewById(com.obromex.tdrive.fleet.R.id.llProgress);
        satelliteButton = findViewById(com.obromex.tdrive.fleet.R.id.ibSatellite);
        drivingTimeButton = findViewById(com.obromex.tdrive.fleet.R.id.driving_time);
        dailyMileageButton = findViewById(com.obromex.tdrive.fleet.R.id.daily_mileage);

        // Only this view drags the panel; it is made non-clickable.
        View dragView = findViewById(com.obromex.tdrive.fleet.R.id.sf_details_root);
        slidingPanel.setDragView(dragView);
        dragView.setClickable(false);

        findViewById(com.obromex.tdrive.fleet.R.id.lvRouteType).setOnClickListener(this);
        // Applies the flag as it stands now. That value comes from the extra when present;
        // otherwise it is false here, and loadSpeedMonitorState updates the legend later.
        setSpeedMonitorVisible(speedMonitorEnabled);
    }

    /**
     * GONE, unlike INVISIBLE, removes the divider and container from layout, so the rows below
     * move up.
     */
    private void setSpeedMonitorVisible(boolean visible) {
        if (visible) {
            findViewById(com.obromex.tdrive.fleet.R.id.speeding_monitor_divider).setVisibility(View.VISIBLE);
            findViewById(com.obromex.tdrive.fleet.R.id.speeding_monitor_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(com.obromex.tdrive.fleet.R.id.speeding_monitor_divider).setVisibility(View.GONE);
            findViewById(com.obromex.tdrive.fleet.R.id.speeding_monitor_container).setVisibility(View.GONE);
        }
    }

    /**
     * Creates the six stat holders. Each label string serves both as the map key and as the
     * holder's title.
     */
    private void initStatsItems() {
        statsItems.put(getString(com.obromex.tdrive.fleet.R.string.distance), new TripInfoHolder(this, com.obromex.tdrive.fleet.R.id.llTripDistance,
                com.obromex.tdrive.fleet.R.drawable.ic_trip_blue, getString(com.obromex.tdrive.fleet.R.string.distance)));
        statsItems.put(getString(com.obromex.tdrive.fleet.R.string.trip_info_duration), new TripInfoHolder(this, com.obromex.tdrive.fleet.R.id.llTripDuration,
                com.obromex.tdrive.fleet.R.drawable.ic_clock_blue, getString(com.obromex.tdrive.fleet.R.string.trip_info_duration)));
        statsItems.put(getString(com.obromex.tdrive.fleet.R.string.Health_fuel), new TripInfoHolder(this, com.obromex.tdrive.fleet.R.id.llTripFuel,
                com.obromex.tdrive.fleet.R.drawable.ic_fuel_blue, getString(com.obromex.tdrive.fleet.R.string.Health_fuel)));
        statsItems.put(getString(com.obromex.tdrive.fleet.R.string.trip_info_max_speed), new TripInfoHolder(this, com.obromex.tdrive.fleet.R.id.llTripMaxSpeed,
                com.obromex.tdrive.fleet.R.drawable.ic_clock_max_speed_blue, getString(com.obromex.tdrive.fleet.R.string.trip_info_max_speed)));
        statsItems.put(getString(com.obromex.tdrive.fleet.R.string.trip_info_average_speed), new TripInfoHolder(this, com.obromex.tdrive.fleet.R.id.llTripAvgSpeed,
                com.obromex.tdrive.fleet.R.drawable.ic_clock_avg_speed_blue, getString(com.obromex.tdrive.fleet.R.string.trip_info_average_speed)));
        statsItems.put(getString(com.obromex.tdrive.fleet.R.string.trip_info_idle_time), new TripInfoHolder(this, com.obromex.tdrive.fleet.R.id.llTripIdleTime,
                com.obromex.tdrive.fleet.R.drawable.ic_cup_blue, getString(com.obromex.tdrive.fleet.R.string.trip_info_idle_time)));
    }

    /**
     * Redraws on every resume. A null field makes displayTrip re-read the cache, so a trip stored
     * meanwhile appears when returning to this screen.
     */
    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        displayTrip(trip);
        Analytics.trackScreen(this, "Trip Detail Screen");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Drops pending loading-text posts so the runnable stops touching views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Back first collapses an expanded or anchored panel; only a collapsed panel lets back leave
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (slidingPanel != null &&
                (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Requests the trip's events in the vehicle's time zone; vehicle must be set, which holds
     * because only the details reply calls this. A reply without an AlertsSpec changes nothing.
     */
    private void loadTripEvents() {
        spiceManager.execute(new TripEventsRequest(vehicleDbId, tripId, vehicle.getTimeZone(), this), new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleEvents((TripEventsResponse) o);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                ErrorHandler.handle(spiceException, TripDetailActivity.this, "");
            }

            public void handleEvents(TripEventsResponse response) {
                if (response.getAlertsSpec() != null) {
                    showAlerts(response.getAlertsSpec());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.obromex.tdrive.fleet.R.id.buttonFloat:
                Analytics.logEvent(this, "Show trip details button click");
                // COLLAPSED or ANCHORED expands; any other state, EXPANDED included, collapses.
                if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED ||
                        slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                } else {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                break;
            case com.obromex.tdrive.fleet.R.id.ibSatellite:
                Analytics.logEvent(this, "Satellite button click");
                if (googleMap != null) {
                    // Toggles between normal and satellite map types. The blue-filtered icon marks
                    // satellite mode, and the plain icon is restored for normal.
                    if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        satelliteButton.setImageDrawable(satelliteIcon);
                    } else {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        satelliteButton.setImageResource(com.obromex.tdrive.fleet.R.drawable.ic_satellite);
                    }
                }
                break;
            case com.obromex.tdrive.fleet.R.id.btnNotMyDriving:
                Analytics.logEvent(this, "Not My Driving button click");
                showNotMyDrivingDialog();
                break;
            case com.obromex.tdrive.fleet.R.id.btnTagTrip:
                Analytics.logEvent(this, "Tag This Trip! button click");
                showTripTagsDialog();
                break;
            case com.obromex.tdrive.fleet.R.id.lvRouteType:
                // The route legend text comes from a format string with the speed-monitor
                // paragraph filled in only when monitoring is on, and the result is read as HTML.
                DialogUtils.showInfoDialog(getSupportFragmentManager(),
                        Html.fromHtml(String.format(getString(com.obromex.tdrive.fleet.R.string.route_dialog),
                                speedMonitorEnabled ? getString(com.obromex.tdrive.fleet.R.string.route_dialog_speed_monitor) : "")),
                        this
                );
                break;
        }
    }

    /**
     * The idle row and its divider are hidden when both this device's stored deviceType and the
     * vehicle's type are "smartphone". Otherwise it shows trip.getDurationSeconds() as hours and
     * minutes: 5430 seconds gives 5430 / 3600 = 1 h and 5430 % 3600 / 60 = 30 min. With no trip
     * both numbers show "-". Without a vehicle nothing changes.
     */
    private void updateIdleTime() {
        if (vehicle != null){
            if (preferences.getString("deviceType", "").equals("smartphone") && vehicle.getDeviceType().equals("smartphone")) {
                statsItems.get(getString(com.obromex.tdrive.fleet.R.string.trip_info_idle_time)).setVisibility(View.GONE);
                findViewById(com.obromex.tdrive.fleet.R.id.vDivider).setVisibility(View.GONE);
            } else {
                statsItems.get(getString(com.obromex.tdrive.fleet.R.string.trip_info_idle_time)).setValue(NumberUtils.buildStyledText(new String[] {
                                "" + (trip != null ? trip.getDurationSeconds() / 3600 : "-"),
                                getString(com.obromex.tdrive.fleet.R.string.hour_short) + " ",
                                "" + (trip != null ? trip.getDurationSeconds() % 3600 / 60 : "-"),
                                getString(com.obromex.tdrive.fleet.R.string.minute_short)
                        },
                        new Typeface[] {mediumFont, lightFont, mediumFont, lightFont},
                        new float[] {1.0f, 0.6f, 1.0f, 0.6f}, false));
            }
        }
    }

    /**
     * Rebuilds the panel from this.trip. A null argument re-reads the cache, and if there is still
     * no trip it returns before hiding the loading text, so the loading cycle continues. It always
     * redraws the map and re-enables the panel.
     */
    private void displayTrip(Trip trip) {
        if (trip == null) {
            this.trip = UBIApplication.getDataManager().getTrip(tripId);
        } else {
            this.trip = trip;
        }
        if (this.trip == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        // Any event turns the title block red with an attention icon and tints the preview events
        // icon red; zero events gives a green block, a smile icon and a gray tint.
        if (this.trip.getEventCount() > 0) {
            tripTitleView.setText(NumberUtils.buildStyledText(
                    new String[]{getString(com.obromex.tdrive.fleet.R.string.TripDetail_trip_driving_events_detected) + "\n",
                            getString(com.obromex.tdrive.fleet.R.string.TripDetail_trip_have_events)},
                    new Typeface[]{mediumFont, lightFont},
                    new float[]{1.0f, 0.8f}, false));

            ((View) tripTitleView.getParent()).setBackgroundColor(ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.red));
            tripTitleIcon.setImageResource(com.obromex.tdrive.fleet.R.drawable.ic_attention_white);

            for (Drawable drawable : previewEventsView.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.red), PorterDuff.Mode.MULTIPLY);
                }
            }
        } else {
            tripTitleView.setText(NumberUtils.buildStyledText(new String[]{
                            getString(com.obromex.tdrive.fleet.R.string.TripDetail_trip_no_driving_events_detected) + "\n",
                            getString(com.obromex.tdrive.fleet.R.string.TripDetail_trip_have_no_events)},
                    new Typeface[]{mediumFont, lightFont},
                    new float[]{1.0f, 0.8f}, false));
            ((View) tripTitleView.getParent()).setBackgroundColor(ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.green));
            tripTitleIcon.setImageResource(com.obromex.tdrive.fleet.R.drawable.ic_smile_white);

            for (Drawable drawable : previewEventsView.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.gray), PorterDuff.Mode.MULTIPLY);
                }
            }
        }

        // The plural form of "events" is chosen from the event count.
        previewEventsView.setText(NumberUtils.buildStyledText(
                new String[]{"" + this.trip.getEventCount(),
                        getResources().getQuantityString(com.obromex.tdrive.fleet.R.plurals.trip_details_events, this.trip.getEventCount())},
                new Typeface[]{mediumFont, lightFont},
                new float[]{1.0f, 0.8f}, true));

        SimpleDateFormat sdf;
        // Locale.forLanguageTag appeared only with API level 21. On older platforms the call
        // throws NoSuchMethodError, and both formats fall back to Locale.US.
        try {
            sdf = new SimpleDateFormat(DateFormatUtils.DATE_FORMAT, Locale.forLanguageTag(preferences.getString("preferred_language", "en")));
            timeFormat = new SimpleDateFormat(DateFormatUtils.TIME_FORMAT, Locale.forLanguageTag(preferences.getString("preferred_language", "en")));
        } catch (NoSuchMethodError e) {
            sdf = new SimpleDateFormat(DateFormatUtils.DATE_FORMAT, Locale.US);
            timeFormat = new SimpleDateFormat(DateFormatUtils.TIME_FORMAT, Locale.US);
        }

        // Without a vehicle or its time zone, dates are formatted in GMT+00:00.
        TimeZone vehicleTimeZone = TimeZone.getTimeZone(vehicle != null && vehicle.getTimeZone() != null ? vehicle.getTimeZone(): "GMT+00:00");
        sdf.setTimeZone(vehicleTimeZone);
        timeFormat.setTimeZone(vehicleTimeZone);
        tripDateView.setText(DateFormatUtils.formatDate(sdf.format(this.trip.getStartTime()), this));
        setDateText(startTimeView, this.trip.getStartTime());
        setDateText(stopTimeView, this.trip.getStopTime());

        // Speeds use no decimals; DecimalFormat rounds half-even, so 86.5 shows as 86 and 87.5 as
        // 88.
        DecimalFormat formatter = new DecimalFormat("0");
        boolean isMetric = UnitUtils.isMetric();
        // Imperial distances get a plural "s" outside 0.5 to 1.5: 1.2 gives "mile", while 2.0 and
        // 0.3 give "miles". The kilometre label never changes. The same rule runs for the preview
        // line below.
        statsItems.get(getString(com.obromex.tdrive.fleet.R.string.distance)).setValue(NumberUtils.buildStyledText(
                new String[] {UnitUtils.getDecimalFormat().format(this.trip.getDistance()),
                        isMetric ? getString(com.obromex.tdrive.fleet.R.string.km) : getString(com.obromex.tdrive.fleet.R.string.mile) + ((this.trip.getDistance() > 1.5 || this.trip.getDistance() < 0.5) ? "s" : "")},
                new Typeface[] {mediumFont, lightFont},
                new float[] {1.0f, 0.6f}, true));
        previewDistanceView.setText(NumberUtils.buildStyledText(new String[] {
                        UnitUtils.getDecimalFormat().format(this.trip.getDistance()), isMetric ? getString(com.obromex.tdrive.fleet.R.string.km) :
                        getString(com.obromex.tdrive.fleet.R.string.mile) + ((this.trip.getDistance() > 1.5 || this.trip.getDistance() < 0.5) ? "s" : "")},
                new Typeface[] {mediumFont, lightFont},
                new float[] {1.0f, 0.8f}, true));
        // Duration in milliseconds from stop minus start. 5,400,000 ms gives 5,400,000 / 1000 / 60
        // / 60 = 1 h and (5,400,000 / 1000 / 60) % 60 = 30 min.
        long duration = this.trip.getStopTime().getTime() - this.trip.getStartTime().getTime();
        statsItems.get(getString(com.obromex.tdrive.fleet.R.string.trip_info_duration)).setValue(NumberUtils.buildStyledText(
                new String[] {"" + duration/1000/ 60/60, getString(com.obromex.tdrive.fleet.R.string.hour_short) + " ", "" + (duration/1000/60)%60, getString(com.obromex.tdrive.fleet.R.string.minute_short)},
                new Typeface[] {mediumFont, lightFont, mediumFont, lightFont},
                new float[] {1.0f, 0.6f, 1.0f, 0.6f}, false
        ));
        previewDurationView.setText(NumberUtils.buildStyledText(
                new String[] {"" + duration/1000/ 60/60, getString(com.obromex.tdrive.fleet.R.string.hour_short) + " ", "" + (duration/1000/60)%60, getString(com.obromex.tdrive.fleet.R.string.minute_short)},
                new Typeface[] {mediumFont, lightFont, mediumFont, lightFont},
                new float[] {1.0f, 0.8f, 1.0f, 0.8f}, false
        ));

        // Trips flagged as speed-hidden show the max and average speed rows as not available, in
        // gray.
        if (!this.trip.isSpeedHidden()) {
            statsItems.get(getString(com.obromex.tdrive.fleet.R.string.trip_info_max_speed)).setValue(NumberUtils.buildStyledText(
                    new String[] {formatter.format(this.trip.getMaxSpeed()),
                            isMetric ? getString(com.obromex.tdrive.fleet.R.string.kmh) : getString(com.obromex.tdrive.fleet.R.string.mph)},
                    new Typeface[] {mediumFont, lightFont},
                    new float[] {1.0f, 0.6f}, true));
            statsItems.get(getString(com.obromex.tdrive.fleet.R.string.trip_info_average_speed)).setValue(NumberUtils.buildStyledText(
                    new String[] {formatter.format(this.trip.getAverageSpeed()),
                            isMetric ? getString(com.obromex.tdrive.fleet.R.string.kmh) : getString(com.obromex.tdrive.fleet.R.string.mph)},
                    new Typeface[] {mediumFont, lightFont},
                    new float[] {1.0f, 0.6f}, true));
        } else {
            statsItems.get(getString(com.obromex.tdrive.fleet.R.string.trip_info_max_speed)).showNotAvailable(ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.gray));
            statsItems.get(getString(com.obromex.tdrive.fleet.R.string.trip_info_average_speed)).showNotAvailable(ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.gray));
        }
        updateIdleTime();
        // Fuel needs a vehicle; without one the row keeps its previous value. Imperial users see
        // the volume converted by UnitUtils.convertVolume.
        if (vehicle != null) {
            TripInfoHolder fuelItem = statsItems.get(getString(com.obromex.tdrive.fleet.R.string.Health_fuel));
            float fuelUsed = isMetric ? this.trip.getFuelUsed() : UnitUtils.convertVolume(this.trip.getFuelUsed());
            String fixedValue = UnitUtils.getDecimalFormat().format(fuelUsed);
            // Drops an all-zero fraction: "3.00" splits into "3" and "00", the fraction is empty
            // after removing zeros, and "3" is shown, while "3.50" stays as is. A formatted value
            // without a "." splits into one part and is shown unchanged.
            String[] splitValue = fixedValue.split("\\.");
            boolean isWholeNumber = splitValue.length > 1;
            if (isWholeNumber) {
                isWholeNumber = splitValue[1].replace("0", "").equals("");
            }
            // The unit gets a plural "s" unless the formatted value equals the formatted number 1;
            // a value that only rounds to 1 also counts as one.
            fuelItem.setValue(NumberUtils.buildStyledText(
                    new String[] {(isWholeNumber ? splitValue[0] : fixedValue) + " ",
                            isMetric ? getString(com.obromex.tdrive.fleet.R.string.units_volume_metric) + (fixedValue.equals(UnitUtils.getDecimalFormat().format(1)) ? "" : "s") :
                                    getString(com.obromex.tdrive.fleet.R.string.units_volume_imperial) + (fixedValue.equals(UnitUtils.getDecimalFormat().format(1)) ? "" : "s")},
                    new Typeface[] {mediumFont, lightFont},
                    new float[] {1.0f, 0.6f}, false));
        }

        updateNotMyDrivingButton();
        updateTagTripButton();
        drawTripOnMap();
        // The "driving_feedback" preference defaults to on when never set.
        if (preferences.getBoolean("driving_feedback", true)) {
            showFeedback();
        }

        // Only "impossible" and "unusual" trip types show the alert button, which opens the
        // low-GPS dialog.
        if (this.trip.getTripType().equals("impossible") || this.trip.getTripType().equals("unusual")) {
            tripTypeAlertButton.setVisibility(View.VISIBLE);
            tripTypeAlertButton.setAlpha(0.8f);
        } else {
            tripTypeAlertButton.setVisibility(View.GONE);
        }
        // Reached only once a trip is displayed, so the panel cannot be dragged before then.
        slidingPanel.setEnabled(true);
    }

    /**
     * A single TripEventsView is reused. It is detached before being re-added, because adding a
     * view that already has a parent throws. Its time zone is set only when it is first created;
     * vehicle must not be null. An empty or null event list hides the whole events container.
     */
    private void showAlerts(AlertsSpec alertsSpec) {
        if (alertsView != null) {
            eventsContainer.removeView(alertsView);
        } else {
            alertsView = new TripEventsView(this);
            alertsView.setTimeZone(TimeZone.getTimeZone(vehicle.getTimeZone() != null ? vehicle.getTimeZone() : "GMT+00:00"));
        }
        if (alertsSpec.getEvents() != null && alertsSpec.getEvents().size() > 0) {
            eventsContainer.setVisibility(View.VISIBLE);
            alertsView.setAlertsSpec(alertsSpec);
            eventsContainer.addView(alertsView);
            eventCountView.setText(trip.getEventCount() + " " + getResources().getQuantityString(com.obromex.tdrive.fleet.R.plurals.trip_details_events, trip.getEventCount()));
        } else {
            eventsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Filled red with a white check when the trip is marked not mine; outlined red with an empty
     * check otherwise.
     */
    private void updateNotMyDrivingButton() {
        if (trip.isNotMine()) {
            notMyDrivingButton.setBackground(com.obromex.tdrive.fleet.R.drawable.btn_red_dark_red_rounded_radius_8);
            notMyDrivingButton.setIcon(com.obromex.tdrive.fleet.R.drawable.ic_checked_white);
            notMyDrivingButton.setTitleColor(ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.white));
        } else {
            notMyDrivingButton.setBackground(com.obromex.tdrive.fleet.R.drawable.btn_red_stroke_dark_red_rounded_radius_8);
            notMyDrivingButton.setIcon(com.obromex.tdrive.fleet.R.drawable.ic_not_checked_red);
            notMyDrivingButton.setTitleColor(ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.red));
        }
    }

    /**
     * A real tag paints the button in the tag's color. A null tag or a tag named "Untagged"
     * restores the default outlined look and the "tag this trip" title.
     */
    private void updateTagTripButton() {
        if (tripTag != null && !tripTag.getName().equals("Untagged")) {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(DimensionUtils.dpToPx(this, 8));
            background.setColor(tripTag.getColor());

            GradientDrawable pressedBackground = new GradientDrawable();
            pressedBackground.setCornerRadius(DimensionUtils.dpToPx(this, 8));
            pressedBackground.setColor(ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.gray));

            StateListDrawable drawable = new StateListDrawable();
            // A StateListDrawable uses the first state that matches, so the pressed entry must
            // come before the wildcard; in the other order the gray pressed look would never show.
            drawable.addState(new int[] {android.R.attr.state_pressed}, pressedBackground);
            drawable.addState(StateSet.WILD_CARD, background);
            tagTripButton.setBackground(drawable);

            // Dark tag colors get a white icon and title. Light colors get a black-filtered copy
            // of the white icon and a black title so they stay readable.
            if (LocationUtils.isDarkColor(tripTag.getColor())) {
                tagTripButton.setIcon(com.obromex.tdrive.fleet.R.drawable.ic_edit_white);
                tagTripButton.setTitleColor(ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.white));
            } else {
                Drawable editIcon = ContextCompat.getDrawable(this, com.obromex.tdrive.fleet.R.drawable.ic_edit_white).mutate();
                editIcon.setColorFilter(ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.black), PorterDuff.Mode.SRC_ATOP);
                tagTripButton.setIcon(editIcon);
                tagTripButton.setTitleColor(ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.black));
            }
            tagTripButton.setTitle(tripTag.getName());
        } else {
            tagTripButton.setBackground(com.obromex.tdrive.fleet.R.drawable.btn_black_stroke_gray_rounded_radius_8);
            Drawable editIcon = ContextCompat.getDrawable(this, com.obromex.tdrive.fleet.R.drawable.ic_edit_white).mutate();
            editIcon.setColorFilter(ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.black), PorterDuff.Mode.SRC_ATOP);
            tagTripButton.setIcon(editIcon);
            tagTripButton.setTitle(getString(com.obromex.tdrive.fleet.R.string.TripDetails_tag_this_trip));
            tagTripButton.setTitleColor(ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.black));
        }
    }

    /**
     * Needs timeFormat from displayTrip. Text longer than 17 characters is shrunk from 10sp to 7sp
     * to fit its slot.
     */
    private void setDateText(TextView view, Date date) {
        String text = timeFormat.format(date);
        view.setText(text);
        if (text.length() > 17) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
    }

    /**
     * Asks for confirmation with wording that matches the flip about to happen. A trip currently
     * counted as mine gets the "not mine" texts; otherwise the "mine" texts appear. Either
     * confirmation calls toggleNotMine and closes the dialog.
     */
    private void showNotMyDrivingDialog() {
        if (trip != null && !trip.isNotMine()) {
            DialogUtils.showConfirmDialog(getSupportFragmentManager(), (dialog, which) -> {
                        toggleNotMine();
                        dialog.cancel();
                    }, getResources().getString(com.obromex.tdrive.fleet.R.string.TripTag_dialog_not_mine_title),
                    getResources().getString(com.obromex.tdrive.fleet.R.string.TripTag_dialog_not_mine_button),
                    this, getResources().getString(com.obromex.tdrive.fleet.R.string.TripTag_dialog_not_mine)
            );
        } else {
            DialogUtils.showConfirmDialog(getSupportFragmentManager(), (dialog, which) -> {
                        toggleNotMine();
                        dialog.cancel();
                    }, getResources().getString(com.obromex.tdrive.fleet.R.string.TripTag_dialog_mine_title),
                    getResources().getString(com.obromex.tdrive.fleet.R.string.TripTag_dialog_mine_button),
                    this,  getResources().getString(com.obromex.tdrive.fleet.R.string.TripTag_dialog_mine)
            );
        }
    }

    /**
     * Sends the inverted not-mine flag and disables the button until the request ends. Both
     * outcomes reload the stored trip, whose reply redraws the screen through
     * refreshTripTag(true). On success it also requests the vehicle trips and then re-reads the
     * speed-monitor state.
     */
    private void toggleNotMine() {
        notMyDrivingButton.setClickable(false);
        spiceManager.execute(new TripMineRequest(!trip.isNotMine(), trip.getTripId(), vehicleDbId), new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleNotMineSaved((String) o);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                ErrorHandler.handle(spiceException, TripDetailActivity.this, "");
                loadStoredTrip();
                notMyDrivingButton.setClickable(true);
            }

            public void handleNotMineSaved(String status) {
                loadStoredTrip();

                spiceManager.execute(new VehicleTripRequest(vehicleDbId), new RequestListener() {
                    @Override
                    public void onRequestSuccess(Object o) {
                        handleVehicleTrip((VehicleTripResponse) o);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        ErrorHandler.handle(spiceException, TripDetailActivity.this, "");
                    }

                    public void handleVehicleTrip(VehicleTripResponse response) {
                        loadSpeedMonitorState(vehicleDbId);
                    }
                });
                // The button is re-enabled as soon as the follow-up request is queued, without
                // waiting for its reply.
                notMyDrivingButton.setClickable(true);
            }
        });
    }

    /**
     * Tagging is allowed for the device's own vehicle or for users whose stored role is owner,
     * dispatch or customer; everyone else gets a toast.
     */
    private void showTripTagsDialog() {
        if (vehicleDbId == preferences.getLong("vehicle_id", 0) ||
                preferences.getString("role", "").equals("owner") ||
                preferences.getString("role", "").equals("dispatch") ||
                preferences.getString("role", "").equals("customer")) {
            final TripTagsDialog.TripTagsListener listener = new TripTagsDialog.TripTagsListener() {
                @Override
                public void onTagSelected(TripTag tripTag) {
                    // A selected tag is saved and painted at once, before the server answers;
                    // saveTripTag repaints from storage if saving fails.
                    if (tripTag != null) {
                        TripDetailActivity.this.tripTag = tripTag;
                        saveTripTag();
                        updateTagTripButton();
                    }
                }
                @Override
                public void onTagCleared(TripTag tripTag) {
                    // A cleared tag is taken as given (it may be null). Then the stored tag is
                    // re-read and only the button is repainted, not the whole trip.
                    TripDetailActivity.this.tripTag = tripTag;
                    refreshTripTag(false);
                }
            };
            final TripTagsDialog dialog = new TripTagsDialog(trip, listener);
            dialog.show(getSupportFragmentManager(), "TripTagsDialog");
        } else {
            Toast.makeText(this, com.obromex.tdrive.fleet.R.string.TripTag_trip_tag_other_user_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for full trip details, passing the cached trip when there is one and only the id
     * otherwise. An empty status message means success, and the returned trip replaces the field;
     * any message is shown in a toast and nothing else changes.
     */
    private void loadTripDetails() {
        TripDetailsRequest request = trip != null ? new TripDetailsRequest(vehicle, trip) : new TripDetailsRequest(vehicle, tripId);
        spiceManager.execute(request, new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleTripDetails((TripResponse) o);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                ErrorHandler.handle(spiceException, TripDetailActivity.this, "");
            }

            public void handleTripDetails(TripResponse response) {
                if (TextUtils.isEmpty(response.getStatus().getMessage())) {
                    trip = response.getTrip();
                    pendingRequests = new AtomicInteger(0);
                    // Event points without an address are looked up; the trip is redrawn once every lookup has finished
                    ArrayList<Trip.TripPoint> pointsWithoutAddress = new ArrayList<>();
                    for (Trip.TripPoint point : trip.getPoints()) {
                        if (TextUtils.isEmpty(point.getAddress()) && NumberUtils.isValidType(point.getType())) {
                            // Only points that still need an address get the trip id set before
                            // all points are saved.
                            point.setTripId(trip.getTripId());
                            pointsWithoutAddress.add(point);
                            pendingRequests.incrementAndGet();
                        }
                    }
                    dataManager.saveTripPoints(trip.getTripId(), trip.getPoints());
                    // Every counter increment happens in the loop above, before any lookup starts.
                    // A fast reply therefore cannot bring pendingRequests to zero while other
                    // lookups are still being queued. When no point lacks an address, nothing here
                    // calls displayTrip; the refreshTrips chain below redraws the screen
                    // through refreshTripTag(true).
                    for (Trip.TripPoint point : pointsWithoutAddress) {
                        // Each lookup gets the point itself, and its callbacks write the address
                        // into that same object, which the current trip holds.
                        spiceManager.execute(new AddressRequest(point.getLocation(), point), new RequestListener() {
                            @Override
                            public void onRequestSuccess(Object o) {
                                handleAddress((AddressResponse) o);
                            }

                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                // A failed lookup still counts down, so one bad address cannot
                                // keep the trip from being redrawn.
                                pendingRequests.decrementAndGet();
                                displayWhenDone();
                            }

                            public void handleAddress(AddressResponse response) {
                                point.setAddress(response.getAddress());
                                pendingRequests.decrementAndGet();
                                // If this point's dialog is open, its text is rebuilt so the new
                                // address shows without reopening it.
                                if (point.equals(selectedPoint) && pointDialog != null) {
                                    MaterialDialog dialog = (MaterialDialog) pointDialog.getDialog();
                                    if (dialog != null) {
                                        ((TextView) dialog.getCustomView().findViewById(com.obromex.tdrive.fleet.R.id.tvTripPointDialogText))
                                                .setText(NumberUtils.buildPointDescription(vehicle, point.getType(), point, lightFont));
                                        dialog.getCustomView().invalidate();
                                    }
                                }
                                displayWhenDone();
                            }

                            private void displayWhenDone() {
                                if (pendingRequests.get() == 0) {
                                    displayTrip(trip);
                                }
                            }
                        });
                    }
                    // Both start right away and do not wait for the address lookups.
                    refreshTrips();
                    loadTripEvents();
                } else {
                    Toast.makeText(TripDetailActivity.this, response.getStatus().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reads the trip stored on the device. Failures are ignored, and a reply without a trip
     * changes nothing.
     */
    private void loadStoredTrip() {
        spiceManager.execute(new TripRequest(tripId), new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleTrip((TripResponse) o);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            public void handleTrip(TripResponse response) {
                if (response.getTrip() != null) {
                    // The stored copy may land after the network trip: the shown points keep their looked-up addresses.
                    if (trip != null) response.getTrip().setPoints(trip.getPoints());
                    trip = response.getTrip();
                    refreshTripTag(true);
                }
            }
        });
    }

    /**
     * Refreshes the trip list; success and failure both end in refreshTripTag(true), which redraws
     * the screen.
     */
    private void refreshTrips() {
        spiceManager.execute(new TripRefreshRequest(), new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleSimple((SimpleResponse) o);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                ErrorHandler.handle(spiceException, TripDetailActivity.this, "");
                refreshTripTag(true);
            }

            public void handleSimple(SimpleResponse response) {
                refreshTripTag(true);
            }
        });
    }

    /**
     * Loads the stored tag for trip.getId() and repaints. reloadTrip true rebuilds the whole
     * screen through displayTrip; false repaints only the tag button. A failed read keeps the
     * previous tag, and a null trip skips everything.
     */
    private void refreshTripTag(boolean reloadTrip) {
        if (trip == null) {
            return;
        }
        spiceManager.execute(new TripTagRequest(trip.getId()), new RequestListener() {
            @Override
            public void onRequestSuccess(Object response) {
                handleTripTag((TripTag) response);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                applyTripTag();
            }

            public void handleTripTag(TripTag tripTag) {
                TripDetailActivity.this.tripTag = tripTag;
                applyTripTag();
            }

            private void applyTripTag() {
                if (reloadTrip) {
                    displayTrip(trip);
                } else {
                    updateTagTripButton();
                }
            }
        });
    }

    /**
     * Reads the locally stored options first, and asks the server only when that list is null or
     * empty. Only the server reply calls showFeedback here; local options are shown by the next
     * displayTrip.
     */
    private void loadFeedbackOptions() {
        spiceManager.execute(new FeedbackListRequest(), new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleFeedbackOptions((FeedbackOptionsResponse) o);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void handleFeedbackOptions(FeedbackOptionsResponse response) {
                feedbackOptions = response.getOptions();
                if (feedbackOptions == null || feedbackOptions.isEmpty()) {
                    spiceManager.execute(new FeedbackOptionsRequest(), new RequestListener() {
                        @Override
                        public void onRequestSuccess(Object o) {
                            // This call resolves to the inner listener's own
                            // handleFeedbackOptions, so an empty server reply stores the empty
                            // list and does not start another request.
                            handleFeedbackOptions((FeedbackOptionsResponse) o);
                        }
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            ErrorHandler.handle(spiceException, TripDetailActivity.this, "");
                        }
                        public void handleFeedbackOptions(FeedbackOptionsResponse response) {
                            feedbackOptions = response.getOptions();
                            if (preferences.getBoolean("driving_feedback", true)) {
                                showFeedback();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Saves the selected tag. tripTag must not be null, since its id is read for the request;
     * onTagSelected calls this only with a tag. The button is disabled while saving.
     */
    private void saveTripTag() {
        if (tripTag != null) {
            tagTripButton.setClickable(false);
        }
        spiceManager.execute(new TripTagUpdateRequest(vehicleDbId, tripId, tripTag.getId()), new RequestListener() {
            @Override
            public void onRequestSuccess(Object response) {
                handleTagUpdate((SimpleResponse) response);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                ErrorHandler.handle(spiceException, TripDetailActivity.this, "");
                // Repaints the button from the stored tag, undoing the optimistic paint from
                // onTagSelected.
                refreshTripTag(false);
                tagTripButton.setClickable(true);
            }

            public void handleTagUpdate(SimpleResponse response) {
                // Only a "success" status records the tag id on the trip and stores the trip
                // locally, with no listener for that write. The button is re-enabled either way.
                if (response.getStatus().equals("success")) {
                    trip.setTagId(tripTag.getId());
                    spiceManager.execute(new SaveTripRequest(trip, vehicleDbId), null);
                }
                tagTripButton.setClickable(true);
            }
        });
    }

    /**
     * Boundaries and limits load independently. Each success stores its data and redraws the whole
     * map, so the arrival order does not matter.
     */
    private void loadBoundariesAndLimits() {
        spiceManager.execute(new TripBoundariesRequest(vehicleDbId), new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleBoundaries((BoundariesResponse) o);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                ErrorHandler.handle(e, TripDetailActivity.this, "");
            }

            public void handleBoundaries(BoundariesResponse response) {
                if (TextUtils.isEmpty(response.getStatus().getMessage())) {
                    boundaries = response.getBoundaries();
                    drawTripOnMap();
                }
            }
        });
        spiceManager.execute(new VehicleLimitsRequest(vehicleDbId, VehicleLimitsRequest.LimitType.ALL), new RequestListener() {
            @Override
            public void onRequestSuccess(Object response) {
                handleLimits((LimitsResponse) response);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                ErrorHandler.handle(e, TripDetailActivity.this, "");
            }

            public void handleLimits(LimitsResponse response) {
                if (TextUtils.isEmpty(response.getStatus().getMessage())) {
                    limits = response.getLimits();
                    drawTripOnMap();
                }
            }
        });
    }

    /**
     * Redraws the whole map from the current fields. It returns without a map, since getMapAsync
     * calls it again. Before the first load it only registers a callback that sets mapLoaded and
     * calls back in. After that it clears and redraws, so any reply may call it again; with no
     * trip yet it draws nothing.
     */
    private void drawTripOnMap() {
        if (googleMap == null) {
            return;
        }
        if (!mapLoaded && !mapReady) {
            googleMap.setOnMapLoadedCallback(() -> {
                mapLoaded = true;
                drawTripOnMap();
            });
        } else if (trip != null) {
            googleMap.clear();

            // The bottom padding keeps the route clear of the panel. It is 1.1 times the preview
            // and info heights: with 150px and 300px it is 495px.
            googleMap.setPadding(0, DimensionUtils.dpToPx(this, 20), 0, (int) ((previewStatsContainer.getHeight() + tripInfoContainer.getHeight())* 1.1f));

            if (trip.getRoutePoints().size() > 0) {
                PolylineOptions polylineOptions = new PolylineOptions();
                LatLngBounds.Builder latLngBounds = LatLngBounds.builder();
                for (LatLng latLng : trip.getRoutePoints()) {
                    polylineOptions.add(latLng);
                    latLngBounds.include(latLng);
                }
                int routeColor = ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.TripDetail_polyline_general_route);
                // Layering: the full route at z 1, speeding and unmatched stretches at z 2 over
                // it, and speed-monitor stretches at z 3 on top.
                googleMap.addPolyline(polylineOptions.color(routeColor).width(12f).zIndex(1));

                routeColor = ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.TripDetails_speeding);
                for (ArrayList<LatLng> polyline : trip.getSpeedingSegments()) {
                    PolylineOptions po = new PolylineOptions();
                    for (LatLng latLng : polyline) {
                        po.add(latLng);
                    }
                    googleMap.addPolyline(po.color(routeColor).width(12f).zIndex(2));
                }

                if (trip.getUnmatchedRoutes() != null) {
                    routeColor = ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.gray);
                    for (RouteNotMatched unmatchedRoute : trip.getUnmatchedRoutes()) {
                        PolylineOptions po = new PolylineOptions();
                        // Unmatched ranges are inclusive indices into the route points: start 3
                        // and end 5 draw points 3, 4 and 5 in gray.
                        for (int i = unmatchedRoute.getStart(); i <= unmatchedRoute.getEnd(); i++) {
                            po.add(trip.getRoutePoints().get(i));
                        }
                        googleMap.addPolyline(po.color(routeColor).width(12f).zIndex(2));
                    }
                }

                if (trip.getMonitorSegments() != null && speedMonitorEnabled) {
                    routeColor = ContextCompat.getColor(this, com.obromex.tdrive.fleet.R.color.TripDetails_speeding_monitor);
                    for (ArrayList<LatLng> polyline : trip.getMonitorSegments()) {
                        PolylineOptions po = new PolylineOptions();
                        for (LatLng latLng : polyline) {
                            po.add(latLng);
                        }
                        googleMap.addPolyline(po.color(routeColor).width(12f).zIndex(3));
                    }
                }
                if (!cameraPositioned) {
                    // newLatLngBounds with padding throws IllegalStateException when the map has
                    // no size yet. The fallback centers on the middle route point at zoom 10; with
                    // 9 points that is index 9 / 2 = 4.
                    try {
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), DimensionUtils.dpToPx(this, 10));
                        googleMap.moveCamera(cameraUpdate);
                    } catch (IllegalStateException e) {
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(trip.getRoutePoints().get(trip.getRoutePoints().size() / 2), 10, 0, 0));
                        googleMap.moveCamera(cameraUpdate);
                    }
                    cameraPositioned = true;
                }
                // Boundaries, destinations and hiding the progress view happen only for trips with
                // route points.
                drawBoundaries();
                progressView.setVisibility(View.GONE);
            }

            if (!trip.getPoints().isEmpty()) {
                for (Trip.TripPoint point : trip.getPoints()) {
                    // Points of a valid type become markers. Speeding markers are small at z 0.1,
                    // monitor-speeding markers appear only while monitoring is on at z 0.9, and
                    // both are tagged for click matching. Other valid types use
                    // Trip.getIconResource and carry no tag.
                    if (NumberUtils.isValidType(point.getType())) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(point.getLocation())
                                .title(point.getTitle());
                        if (point.getType().equals(Trip.PointType.SPEEDING)) {
                            Marker marker = googleMap.addMarker(markerOptions.icon(BitmapDescriptorFactory.fromResource(com.obromex.tdrive.fleet.R.drawable.marker_speeding_small)));
                            marker.setZIndex(0.1f);
                            marker.setTag("speeding");
                        } else if (point.getType().equals(Trip.PointType.MONITOR_SPEEDING) && speedMonitorEnabled) {
                            Marker marker = googleMap.addMarker(markerOptions.icon(BitmapDescriptorFactory.fromResource(com.obromex.tdrive.fleet.R.drawable.ic_speed_monitor_map)));
                            marker.setZIndex(0.9f);
                            marker.setTag("monitor_speeding");
                        } else if (!point.getType().equals(Trip.PointType.MONITOR_SPEEDING)){
                            googleMap.addMarker(markerOptions.icon(BitmapDescriptorFactory.fromResource(Trip.getIconResource(point.getType()))));
                        }
                    } else {
                        // Daily-mileage and driving-time points get no marker; instead they reveal
                        // their toolbar button, which opens the point dialog.
                        if (Trip.PointType.DAILY_MILEAGE.equals(point.getType())) {
                            dailyMileageButton.setVisibility(View.VISIBLE);
                            dailyMileageButton.setOnClickListener(v -> {
                                showPointDialog(point);
                            });
                        } else if (Trip.PointType.DRIVING_TIME.equals(point.getType())) {
                            drivingTimeButton.setVisibility(View.VISIBLE);
                            drivingTimeButton.setOnClickListener(v -> {
                                showPointDialog(point);
                            });
                        }
                    }
                }

                // Matches a tapped marker to a point by exact coordinate equality. Tagged markers
                // match only points of their own type; untagged markers match any point of a valid
                // type. Returning true consumes the tap so the map skips its default info window
                // and camera move; false keeps that default.
                googleMap.setOnMarkerClickListener(marker -> {
                    for (Trip.TripPoint point : trip.getPoints()) {
                        if (marker.getTag() != null) {
                            if (marker.getTag().equals("speeding")
                                    && point.getType().equals(Trip.PointType.SPEEDING)
                                    && point.getLatitude() == marker.getPosition().latitude
                                    && point.getLongitude() == marker.getPosition().longitude) {
                                showPointDialog(point);
                                return true;
                            } else if (marker.getTag().equals("monitor_speeding")
                                    && point.getType().equals(Trip.PointType.MONITOR_SPEEDING)
                                    && point.getLatitude() == marker.getPosition().latitude
                                    && point.getLongitude() == marker.getPosition().longitude) {
                                showPointDialog(point);
                                return true;
                            }
                        } else {
                            if (point.getLatitude() == marker.getPosition().latitude
                                    && point.getLongitude() == marker.getPosition().longitude
                                    && NumberUtils.isValidType(point.getType())) {
                                showPointDialog(point);
                                return true;
                            }
                        }
                    }
                    return false;
                });

            }
        }
    }

    /**
     * Runs after the map was cleared, so boundaries and destinations are drawn afresh on each
     * redraw.
     */
    private void drawBoundaries() {
        if (boundaries != null) {
            for (BoundaryItem boundary : boundaries) {
                MapUtils.drawBoundary(this, googleMap, boundary);
            }
        }
        if (limits != null) {
            for (DestinationItem destination : limits.getDestinations()) {
                MapUtils.drawDestination(googleMap, destination);
            }
        }
    }

    /**
     * Needs loaded options, a trip and at least one feedback id; otherwise it returns and the
     * container keeps its current visibility. A FeedbackView with no children hides the container;
     * otherwise it replaces the previous list contents.
     */
    private void showFeedback() {
        if (feedbackOptions == null
                || trip == null
                || trip.getFeedbackIds() == null
                || trip.getFeedbackIds().isEmpty()) {
            return;
        }
        FeedbackView view = new FeedbackView(this);
        view.setData(trip.getFeedbackIds(), feedbackOptions);
        if (view.getChildCount() > 0) {
            feedbackList.removeAllViews();
            feedbackList.addView(view);
            feedbackContainer.setVisibility(View.VISIBLE);
        } else {
            feedbackContainer.setVisibility(View.GONE);
        }
    }

    private void showLowGpsDialog() {
        DialogUtils.showMessageDialog(getSupportFragmentManager(),
                getResources().getString(com.obromex.tdrive.fleet.R.string.TripDetail_low_gps_title),
                getResources().getString(com.obromex.tdrive.fleet.R.string.low_gps_dialog_message), this);
    }

    /**
     * Cycles the loading strings every 500ms while loadingView is visible. With three strings the
     * index runs 0, 1, 2, 0. After displayTrip hides the view, the next run sets one more text and
     * stops reposting.
     */
    private class LoadingTextRunnable implements Runnable {
        private final String[] loadingTexts;
        private int textIndex;

        LoadingTextRunnable() {
            loadingTexts = getResources().getStringArray(com.obromex.tdrive.fleet.R.array.loading);
            textIndex = 0;
        }

        @Override
        public void run() {
            loadingView.setText(loadingTexts[textIndex]);
            if (loadingView.getVisibility() == View.VISIBLE) {
                handler.postDelayed(loadingRunnable, 500);
                textIndex = (textIndex + 1) % loadingTexts.length;
            }
        }
    }

    /**
     * Shows a dialog describing the point and remembers the point and dialog, so address replies
     * can update its text. The OK button clears both references before closing the dialog.
     */
    private void showPointDialog(Trip.TripPoint point) {
        selectedPoint = point;
        View view = getLayoutInflater().inflate(com.obromex.tdrive.fleet.R.layout.dialog_trip_point_info, null);
        TextView textView = view.findViewById(com.obromex.tdrive.fleet.R.id.tvTripPointDialogText);
        textView.setText(NumberUtils.buildPointDescription(vehicle, point.getType(), point, lightFont));
        ImageView iconView = view.findViewById(com.obromex.tdrive.fleet.R.id.ivTripPointDialogIcon);
        iconView.setImageResource(Trip.getIconResource(point.getType()));
        pointDialog = DialogUtils.showViewDialog(getSupportFragmentManager(), NumberUtils.buildPointTitle(point.getType(), point).toString(),
                getResources().getString(com.obromex.tdrive.fleet.R.string.OK), this, view, (dialog, which) -> {
                    selectedPoint = null;
                    pointDialog = null;
                    dialog.cancel();
                });
    }
}
