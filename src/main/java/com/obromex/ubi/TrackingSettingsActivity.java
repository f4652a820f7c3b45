/*
 * Shows and edits a driver's tracking mode: always on, a weekly schedule, or a restart at a chosen
 * date and time. On each resume it registers a receiver for tracking-state broadcasts and loads
 * the driver's schedule from the server. A successful load stores the schedule, reloads days and
 * calendars from TrackingUtils, then redraws through refreshTrackingState and setTrackingMode.
 * Mode options, day toggles and the date and time pickers change the shared fields
 * trackingSchedule, currentMode, dayEnabledMap and the three calendars. sendSchedule then pushes
 * the result, and a returned schedule is saved locally before tracking restarts. Most handlers do
 * nothing until the first schedule has loaded.
 */
package com.obromex.ubi;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obromex.dd.api.requests.DriverTrackingRequest;
import com.obromex.dd.networking.requests.UpdateTrackingRequest;
import com.obromex.dd.networking.responses.TrackingResponse;
import com.obromex.dd.networking.model.TrackingSchedule;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.holders.DayHolder;
import com.obromex.ubi.utils.DeviceUtils;
import com.obromex.ubi.utils.ErrorHandler;
import com.obromex.ubi.utils.NumberUtils;
import com.obromex.ubi.utils.TrackingUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TrackingSettingsActivity extends MainActivity implements
        View.OnClickListener, DayHolder.DayToggleListener {

    /**
     * Key used both for the launching intent's extra and for the saved instance state.
     */
    public static String EXTRA_DRIVER_ID = "driver_id";

    /**
     * Stays zero until read from the intent or saved state. Any value of zero or less makes
     * loadTrackingSchedule show a message and close the screen.
     */
    private long driverId;

    private View progressView;

    private ImageView carIconView;

    private TextView trackingInfoView;
    private View alwaysOnContainer;
    private View scheduleContainer;
    private View autoRestartContainer;
    private RadioButton weeklyScheduleRadio;
    private RadioButton alwaysOnRadio;

    private TextView resumeDateView;
    private TextView resumeDateTimeView;

    private TextView startTimeView;
    private TextView stopTimeView;

    private TextView resumeInfoView;
    private TextView stopInfoView;

    private TextView stateText;

    /**
     * Null until the first successful load. onClick, onDayToggled and the state receiver check it
     * before they touch the calendars or currentMode.
     */
    private TrackingSchedule trackingSchedule;

    /**
     * A new receiver is created in each onResume and unregistered in onPause, so every
     * registration is paired with one removal.
     */
    private BroadcastReceiver stateReceiver;
    /**
     * Enabled flag per day id, read from TrackingUtils and written back by saveLocalSettings.
     */
    private Map<Integer, Boolean> dayEnabledMap;
    /**
     * Built in TrackingUtils.DAY_IDS order, so holder i belongs to DAY_IDS[i]. checkDayHolders
     * depends on this.
     */
    private List<DayHolder> dayHolders;

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat amPmFormat;


    private LinearLayout scheduleParent;

    private TextView disabledButton;
    /**
     * Last mode passed to setTrackingMode. sendSchedule and the picker listener branch on it, and
     * it stays null before the first load.
     */
    private String currentMode;
    /**
     * Replaced by loadCalendars after each load and edited in place by the pickers.
     * updateResumeTexts may swap resumeCalendar for a new instance.
     */
    private Calendar resumeCalendar;
    private Calendar stopCalendar;
    private Calendar startCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tracking_settings);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            driverId = intent.getLongExtra(EXTRA_DRIVER_ID, 0);
        }
        // A saved state overrides the intent extra. Bundle.getLong returns 0 when the key is
        // missing, which loadTrackingSchedule treats as "no driver".
        if (savedInstanceState != null) {
            driverId = savedInstanceState.getLong(EXTRA_DRIVER_ID);
        }
        progressView = findViewById(R.id.vwProgress);
        setTitle(getString(R.string.TrackingSettings_bar_title));
        setBackButtonVisible(true);

        stateText = findViewById(R.id.tvTrackingState);
        carIconView = findViewById(R.id.car_icon);

        resumeDateView = findViewById(R.id.tvResumeDate);
        resumeDateView.setOnClickListener(this);

        resumeDateTimeView = findViewById(R.id.tvResumeDateTime);
        resumeDateTimeView.setOnClickListener(this);

        resumeInfoView = findViewById(R.id.tvResumeInfo);

        startTimeView = findViewById(R.id.tvStartTime);
        startTimeView.setOnClickListener(this);

        stopInfoView = findViewById(R.id.tvStopInfo);
        stopTimeView = findViewById(R.id.tvStopTime);
        stopTimeView.setOnClickListener(this);

        trackingInfoView = findViewById(R.id.tracking_info_text);
        ViewGroup dayContainerView = findViewById(R.id.flScheduleDaysParent);

        alwaysOnContainer = findViewById(R.id.always_on_container);
        scheduleContainer = findViewById(R.id.schedule_container);
        autoRestartContainer = findViewById(R.id.auto_restart_container);
        weeklyScheduleRadio = findViewById(R.id.weekly_schedule_radio);
        alwaysOnRadio = findViewById(R.id.always_on_radio);

        // Locale.US keeps month abbreviations and the AM/PM marker in English, whatever the device
        // language is.
        dateFormat = new SimpleDateFormat("MMM. dd, yyyy", Locale.US);
        timeFormat = new SimpleDateFormat("hh:mm", Locale.US);
        amPmFormat = new SimpleDateFormat("a", Locale.US);

        dayHolders = new ArrayList<>();
        // Starting day states come from TrackingUtils. They are read again after a server schedule
        // is saved.
        dayEnabledMap = TrackingUtils.getDayEnabledMap();
        scheduleParent = findViewById(R.id.vwScheduleParent);

        disabledButton = findViewById(R.id.btnDisabled);
        disabledButton.setOnClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        // One holder per day id, added in DAY_IDS order. Each holder gets this activity as its
        // toggle listener.
        for (int dayId : TrackingUtils.DAY_IDS) {
            dayHolders.add(new DayHolder(this, inflater, dayContainerView, dayId,
                    dayEnabledMap.get(dayId), this));
        }

    }

    private void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void refreshTrackingState() {
        // Whether tracking is on comes from the device state. The mode comes from the locally
        // stored one, not from trackingSchedule.
        boolean active = DeviceUtils.isTrackingOn(this);
        updateCarColor(active);
        // Asks the inherited drawer adapter to redraw, so its entries pick up the changed state.
        drawerAdapter.notifyDataSetChanged();
    }

    private void updateCarColor(boolean active) {
        applyTrackingState(active, TrackingUtils.getTrackingMode());
        // applyTrackingState has already tinted the icon LTGRAY when tracking is off. This later
        // tint replaces it, so an inactive car ends up GRAY. mutate() keeps the tint from reaching
        // other drawables loaded from the same resource.
        carIconView.getDrawable().mutate().setColorFilter(active ?
                ContextCompat.getColor(this, R.color.green_car_color) :
                Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onResume() {
        super.onResume();
        selectMenuItem(DrawerItem.TRACKING_STATE);
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Nothing to redraw until the schedule has loaded
                if (trackingSchedule != null) refreshTrackingState();
            }
        };
        registerReceiver(stateReceiver, new IntentFilter("com.obromex.tracking.state"));
        // Loaded again on every resume, so changes saved elsewhere show up when the screen
        // returns.
        loadTrackingSchedule();
    }

    private void loadTrackingSchedule() {
        // The progress view stays up until one of the listener callbacks hides it.
        setProgressVisible(true);
        if (driverId > 0) {
            spiceManager.execute(new DriverTrackingRequest(driverId), new RequestListener<TrackingResponse>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    setProgressVisible(false);
                    ErrorHandler.handle(spiceException, TrackingSettingsActivity.this, "");
                }

                @Override
                public void onRequestSuccess(final TrackingResponse response) {
                    setProgressVisible(false);
                    // A non-empty server error message ends the load here. trackingSchedule keeps
                    // its earlier value, which is null on the first load and leaves the controls
                    // inert.
                    if (!TextUtils.isEmpty(response.getError().getMessage())) {
                        Toast.makeText(TrackingSettingsActivity.this,
                                response.getError().getMessage(),
                                Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    // The order matters. The schedule is stored first, then the days and calendars
                    // are reloaded, and only then does refreshTrackingState run. It reaches
                    // setTrackingMode, which reads trackingSchedule and the calendars.
                    trackingSchedule = response.getSchedule();
                    TrackingUtils.saveTrackingSchedule(trackingSchedule);
                    dayEnabledMap = TrackingUtils.getDayEnabledMap();
                    checkDayHolders();
                    loadCalendars();
                    refreshTrackingState();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.driver_id_not_info), Toast.LENGTH_LONG).show();
            // With no usable driver id there is nothing to load, so the screen closes.
            this.finish();
        }
    }

    /**
     * Reloads the three calendars from TrackingUtils and moves
     * them to the device time zone. setTimeZone keeps the instant and changes only the field
     * values, so hours shown and picked follow local time.
     */
    private void loadCalendars() {
        resumeCalendar = TrackingUtils.getResumeCalendar();
        startCalendar = TrackingUtils.getStartCalendar();
        stopCalendar = TrackingUtils.getStopCalendar();

        TimeZone timeZone = TimeZone.getDefault();
        resumeCalendar.setTimeZone(timeZone);
        startCalendar.setTimeZone(timeZone);
        stopCalendar.setTimeZone(timeZone);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the receiver registered in the matching onResume.
        unregisterReceiver(stateReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the driver id across recreation. onCreate reads it back over the intent value.
        outState.putLong(EXTRA_DRIVER_ID, driverId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUpButtonClicked() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored until the schedule and its calendars have loaded
        if (trackingSchedule == null) return;
        switch (view.getId()) {
            case R.id.btnDisabled:
                // btnDisabled is visible only in restart mode. Restart leaves the radios
                // untouched, so the checked radio tells which mode to go back to.
                if (alwaysOnRadio.isChecked()) {
                    setTrackingMode("always_on");
                } else {
                    setTrackingMode("schedule");
                }

                break;
            case R.id.tvResumeDate:
                // The pickers get the activity's own calendar objects, so a confirmed choice edits
                // that field directly.
                showDatePicker(resumeCalendar);
                break;
            case R.id.tvResumeDateTime:
                showTimePicker(resumeCalendar);
                break;
            case R.id.tvStartTime:
                showTimePicker(startCalendar);
                break;
            case R.id.tvStopTime:
                showTimePicker(stopCalendar);
                break;
        }
    }

    private void showTimePicker(Calendar time) {
        DateTimeListener listener = new DateTimeListener(time);
        // Passing false selects the 12-hour picker, matching the hh:mm plus AM/PM shown on screen.
        // The dialog opens at the calendar's current hour and minute.
        TimePickerDialog dialog = new TimePickerDialog(this, listener, time.get(Calendar.HOUR_OF_DAY),
                time.get(Calendar.MINUTE), false);
        // The dismiss callback is empty, so cancelling the dialog leaves the calendar and the
        // server untouched.
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    private void showDatePicker(Calendar time) {
        DateTimeListener listener = new DateTimeListener(time);

        DatePickerDialog dialog = new DatePickerDialog(this, listener,
                time.get(Calendar.YEAR), time.get(Calendar.MONTH),
                time.get(Calendar.DAY_OF_MONTH));

        // Days before today can't be picked. The minimum is one second before now, so today stays
        // selectable.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    /**
     * Redraws the controls for the mode first, then tints the car green when tracking is on and
     * light gray when it is off.
     */
    private void applyTrackingState(boolean trackingIsEnabled, String trackingMode) {
        setTrackingMode(trackingMode);
        carIconView.getDrawable().mutate().setColorFilter(
                trackingIsEnabled ? ContextCompat.getColor(this, R.color.green_car_color) : Color.LTGRAY,
                PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Writes the picked date or time into the given calendar, refreshes the
     * visible texts and sends the updated schedule to the server.
     */
    private class DateTimeListener implements
            DatePickerDialog.OnDateSetListener,
            TimePickerDialog.OnTimeSetListener,
            DialogInterface.OnDismissListener {

        /**
         * This is the same Calendar instance the caller passed, so changes go straight into
         * resumeCalendar, startCalendar or stopCalendar.
         */
        private Calendar calendar;

        DateTimeListener(Calendar calendar) {
            this.calendar = calendar;
        }

        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // Seconds are cleared so the saved time falls on the minute. Milliseconds are not
            // touched.
            calendar.set(Calendar.SECOND, 0);
            // Any mode other than "restart" refreshes the weekly schedule texts. Every pick is
            // sent to the server through sendSchedule.
            if (currentMode.equals("restart")) {
                updateResumeTexts();
            } else {
                updateScheduleTexts();
            }
            sendSchedule();
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Only year, month (0-based, as in Calendar) and day change. The time of day stays as
            // it was.
            calendar.set(year, month, day);
            if (currentMode.equals("restart")) {
                updateResumeTexts();
            } else {
                updateScheduleTexts();
            }
            sendSchedule();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }

    /**
     * currentMode is set before the switch, so the click handlers and sendSchedule see the new
     * mode. Only "always_on", "schedule" and "restart" change the views. The option already
     * selected gets a null listener, so tapping it again does nothing.
     */
    private void setTrackingMode(String trackingMode) {
        // The status line is updated first, even for a mode that matches none of the cases.
        updateStatusText(trackingMode);
        // New listeners are built on each call. Each one re-enters setTrackingMode with its mode.
        View.OnClickListener enableAlwaysOn = view -> setTrackingMode("always_on");
        View.OnClickListener enableSchedule = view -> setTrackingMode("schedule");
        View.OnClickListener enableAutoRestart = view -> setTrackingMode("restart");
        currentMode = trackingMode;
        // An unknown mode still becomes currentMode but leaves the views as they were.
        switch (trackingMode) {
            case "always_on":
                scheduleParent.setEnabled(true);
                setViewEnabled(scheduleParent, true);
                disabledButton.setVisibility(View.GONE);

                // setViewEnabled dims the schedule option and all its children. The container
                // alone is enabled again below, so its click listener can still switch to the
                // schedule.
                setViewEnabled(scheduleContainer, false);
                setViewEnabled(alwaysOnContainer, true);

                alwaysOnContainer.setSelected(true);
                alwaysOnRadio.setChecked(true);
                scheduleContainer.setSelected(false);

                scheduleContainer.setEnabled(true);
                weeklyScheduleRadio.setChecked(false);

                scheduleContainer.setOnClickListener(enableSchedule);
                weeklyScheduleRadio.setOnClickListener(enableSchedule);
                autoRestartContainer.setOnClickListener(enableAutoRestart);

                alwaysOnRadio.setOnClickListener(null);
                alwaysOnContainer.setOnClickListener(null);

                // Leaving restart mode clears the resume date and time texts and shows the
                // not-set-up message.
                trackingInfoView.setText(R.string.TrackingSettings_autostart_not_setup);
                resumeDateView.setText("");
                resumeDateTimeView.setText("");
                break;
            case "schedule":
                scheduleParent.setEnabled(true);
                setViewEnabled(scheduleParent, true);
                // The start and stop texts are refreshed from the current calendars before the
                // schedule area is shown as selected.
                updateScheduleTexts();
                disabledButton.setVisibility(View.GONE);
                setViewEnabled(scheduleContainer, true);
                setViewEnabled(alwaysOnContainer, false);
                weeklyScheduleRadio.setChecked(true);
                // As in the always-on case, the dimmed option's container is enabled again so a
                // tap on it switches back.
                alwaysOnContainer.setEnabled(true);
                alwaysOnRadio.setChecked(false);
                alwaysOnContainer.setSelected(false);
                scheduleContainer.setSelected(true);

                scheduleContainer.setOnClickListener(null);
                weeklyScheduleRadio.setOnClickListener(null);
                alwaysOnContainer.setOnClickListener(enableAlwaysOn);
                alwaysOnRadio.setOnClickListener(enableAlwaysOn);
                autoRestartContainer.setOnClickListener(enableAutoRestart);

                trackingInfoView.setText(R.string.TrackingSettings_autostart_not_setup);
                resumeDateView.setText("");
                resumeDateTimeView.setText("");
                break;
            case "restart":
                // Restart keeps the radios and containers of the previous mode. It only locks the
                // schedule area and shows btnDisabled as the way back.
                updateResumeTexts();
                scheduleParent.setEnabled(false);
                disabledButton.setVisibility(View.VISIBLE);
                setViewEnabled(scheduleParent, false);
                autoRestartContainer.setOnClickListener(null);
                break;
        }
        // Only push to the server when the mode differs from the stored one
        if (!(trackingSchedule.getMode().equals(trackingMode))) {
            sendSchedule();
        }
    }

    private void sendSchedule() {
        setProgressVisible(true);
        // trackingSchedule is edited in place before sending, so its fields change locally even if
        // the request then fails.
        switch (currentMode) {
            case "always_on":
                // Always on turns the schedule off and clears its labels and its day list.
                trackingSchedule.setEnabled(false);
                trackingSchedule.setStartLabel("");
                trackingSchedule.setStopLabel("");
                trackingSchedule.setResumeLabel("");
                trackingSchedule.setDays(new ArrayList<String>());
                break;
            case "schedule":
                trackingSchedule.setEnabled(true);
                trackingSchedule.setStopTime(stopCalendar.getTime());
                trackingSchedule.setStartTime(startCalendar.getTime());
                // Days come from the holders' checked state, e.g. Monday and Friday checked gives
                // "monday" and "friday" if those are the holder names.
                trackingSchedule.setDays(getCheckedDays());
                break;
            case "restart":
                // Restart sends only a new resume time. Start, stop and days keep whatever the
                // schedule already held.
                trackingSchedule.setResumeTime(resumeCalendar.getTime());
                break;
        }
        spiceManager.execute(new UpdateTrackingRequest(trackingSchedule), new RequestListener<TrackingResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                setProgressVisible(false);
                ErrorHandler.handle(spiceException, TrackingSettingsActivity.this, "");
            }

            @Override
            public void onRequestSuccess(final TrackingResponse response) {
                // With an error message the local prefs are not saved and tracking is not
                // restarted. The edited trackingSchedule stays in memory.
                if (!TextUtils.isEmpty(response.getError().getMessage())) {
                    Toast.makeText(TrackingSettingsActivity.this,
                            response.getError().getMessage(),
                            Toast.LENGTH_LONG)
                            .show();
                } else {
                    // The schedule is replaced, local prefs are saved and tracking is restarted
                    // only when the server returns a schedule.
                    if (response.getSchedule() != null) {
                        trackingSchedule = response.getSchedule();
                        TrackingUtils.saveTrackingSchedule(trackingSchedule);
                        saveLocalSettings();
                    }
                }
                // The progress view is hidden after either outcome of a reply that arrived.
                setProgressVisible(false);
            }
        });
    }

    /**
     * Returns the lower-cased names of the checked holders in DAY_IDS order. It reads the holders,
     * not dayEnabledMap.
     */
    private ArrayList<String> getCheckedDays() {
        ArrayList<String> list = new ArrayList<>();
        for (DayHolder holder : dayHolders) {
            if (holder.isChecked()) {
                list.add(holder.getName().toLowerCase());
            }
        }
        return list;
    }


    /**
     * Applies to the view and, recursively, to every descendant. Disabled views are drawn at 60
     * percent opacity.
     */
    private void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.6f);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setViewEnabled(vg.getChildAt(i), enabled);
            }
        }
    }

    private void updateStatusText(String trackingMode) {
        String chunk = "";
        // An unknown mode leaves the middle part empty, with colour 0.
        int color = 0;
        switch (trackingMode) {
            case "always_on":
                chunk = "ALWAYS ON";
                color = ContextCompat.getColor(this, R.color.green);
                break;
            case "schedule":
                chunk = "SCHEDULED";
                color = ContextCompat.getColor(this, R.color.green);
                break;
            case "restart":
                chunk = "RESTART";
                color = ContextCompat.getColor(this, R.color.green);
                break;
        }
        // Built from three parts, e.g. the tracking-is prefix, then SCHEDULED in green, then a
        // black full stop.
        stateText.setText(NumberUtils.buildColoredText(
                new String[]{
                        getString(R.string.TrackingSettings_tracking_is) + " ",
                        chunk,
                        "."},
                new float[]{1.0f, 1.0f, 1.0f},
                new Integer[]{
                        ContextCompat.getColor(this, R.color.black),
                        color,
                        ContextCompat.getColor(this, R.color.black)
                },
                false));
    }

    private void updateResumeTexts() {
        // A resume time in the past is moved two minutes ahead of now
        if (resumeCalendar.before(Calendar.getInstance())) {
            resumeCalendar = Calendar.getInstance();
            // Calendar is lenient by default, so minute 61 rolls into the next hour: 10:59 becomes
            // 11:01.
            resumeCalendar.set(Calendar.MINUTE, resumeCalendar.get(Calendar.MINUTE) + 2);
            resumeCalendar.set(Calendar.SECOND, 0);
            // The moved time is saved at once, so a later load from TrackingUtils sees it too.
            TrackingUtils.saveResumeCalendar(resumeCalendar);
        }
        // The resume date is shown like "Mar. 05, 2025" by dateFormat, and the time is split into
        // hour and AM/PM parts.
        trackingInfoView.setText(R.string.TrackingSettings_autostart_will_on);
        resumeDateView.setText(dateFormat.format(resumeCalendar.getTime()));
        setTimeText(resumeDateTimeView, resumeCalendar);
    }

    private void updateScheduleTexts() {
        setTimeText(startTimeView, startCalendar);
        setScheduleText(resumeInfoView, R.string.TrackingSettings_will_resume, false);
        setTimeText(stopTimeView, stopCalendar);
        // The stop line is marked overnight when compareCalendars(start, stop) returns zero or
        // more. The resume line is never marked.
        setScheduleText(stopInfoView, R.string.TrackingSettings_will_stop, TrackingUtils.compareCalendars(startCalendar, stopCalendar) >= 0);
    }

    private void setTimeText(TextView timeText, Calendar time) {
        Date date = time.getTime();
        // The time and the AM/PM marker are two coloured parts. A calendar at 14:05 shows "02:05"
        // in black and "PM" in gray.
        timeText.setText(NumberUtils.buildColoredText(
                new String[]{timeFormat.format(date), amPmFormat.format(date)},
                new float[]{1.0f, 0.9f},
                new Integer[]{ContextCompat.getColor(this, R.color.black),
                        ContextCompat.getColor(this, R.color.gray)},
                true));
    }

    private void setScheduleText(TextView scheduleText, int prefixStringId, boolean overnight) {
        // Both info lines describe the schedule from startCalendar and dayEnabledMap. Only the
        // prefix string and the overnight flag differ.
        scheduleText.setText(NumberUtils.buildColoredText(
                new String[]{getString(prefixStringId),
                        TrackingUtils.describeSchedule(this, dayEnabledMap, startCalendar, overnight)},
                new float[]{1.0f, 1.0f},
                new Integer[]{ContextCompat.getColor(this, R.color.gray),
                        ContextCompat.getColor(this, R.color.black)},
                true));
    }

    private void saveLocalSettings() {
        // Called only after the server has returned a schedule. It stores mode, calendars and days
        // before announcing the change.
        TrackingUtils.saveTrackingMode(currentMode);
        TrackingUtils.saveResumeCalendar(resumeCalendar);
        TrackingUtils.saveDayEnabledMap(dayEnabledMap);
        TrackingUtils.saveStartCalendar(startCalendar);
        TrackingUtils.saveStopCalendar(stopCalendar);
        TrackingUtils.broadcastTrackingChange(this);
        // Tracking is restarted last, after every setting it may read has been saved.
        DeviceUtils.restartTracking(this);
    }

    // Checks each day as dayEnabledMap holds it, so the map and the holders agree.
    private void checkDayHolders() {
        for (int i = 0; i < dayHolders.size(); i++) {
            // Sets each holder from the map entry for the day id at the same index.
            dayHolders.get(i).setChecked(dayEnabledMap.get(TrackingUtils.DAY_IDS[i]));
        }
    }

    @Override
    public void onDayToggled(boolean turnOn, int dayId) {
        // Until the schedule has loaded, the box is put back and nothing is sent
        if (trackingSchedule == null) {
            // Rebuilding the holders from the unchanged map undoes the tap the user just made.
            checkDayHolders();
            return;
        }
        // The turnOn argument is not used. The stored value for dayId is flipped instead.
        boolean value = !dayEnabledMap.get(dayId);
        dayEnabledMap.put(dayId, value);
        // The count comes from the holders' checked state, which must already reflect the tap.
        List<String> active = getCheckedDays();
        // At least one day must stay selected; otherwise the toggle is undone
        if (active.size() == 0) {
            Toast.makeText(this,
                    getString(R.string.tracking_settings_empty_schedule_popup),
                    Toast.LENGTH_LONG)
                    .show();
            // Flips the day back, e.g. with only Monday left, unchecking it sets Monday true again
            // and re-checks its holder, and nothing is sent.
            value = !dayEnabledMap.get(dayId);
            dayEnabledMap.put(dayId, value);
            checkDayHolders();
        } else {
            sendSchedule();
        }
    }

}
