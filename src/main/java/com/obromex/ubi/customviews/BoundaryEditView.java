/*
 * Form for a boundary's name, start and end times, and active weekdays. Times are kept as "hh:mm
 * a" strings. Tapping a time opens a 12-hour TimePickerDialog seeded from the stored string, and
 * the chosen time is written back through the setters. Days are seven toggle buttons from Monday
 * to Sunday, read and written as comma-separated keys. The time getters return the stored strings,
 * so a time never set stays null.
 */
package com.obromex.ubi.customviews;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obromex.tdrive.fleet.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Edits a boundary's name, active hours ("hh:mm a") and days (comma-separated keys, "mon,tue").
 */
public class BoundaryEditView extends LinearLayout {
    private static final String[] DAY_KEYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    /**
     * Parallel to DAY_KEYS: index i maps a key to its Calendar constant, which is used to look up
     * the localised short weekday name.
     */
    private static final int[] CALENDAR_DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    /**
     * The US locale keeps the AM/PM marker fixed, so strings formatted here parse back in pickTime
     * whatever the device language.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
    private final EditText nameView;
    private final TextView startTimeView;
    private final TextView endTimeView;
    private final ToggleButton[] dayButtons = new ToggleButton[DAY_KEYS.length];
    private String startTime;
    private String endTime;

    public BoundaryEditView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_boundary_edit, this, true);
        nameView = findViewById(R.id.etBoundaryName);
        startTimeView = findViewById(R.id.tvBoundaryStartTime);
        endTimeView = findViewById(R.id.tvBoundaryEndTime);
        startTimeView.setOnClickListener(v -> pickTime(true));
        endTimeView.setOnClickListener(v -> pickTime(false));

        LinearLayout daysLayout = findViewById(R.id.llBoundaryDays);
        // getShortWeekdays is indexed by the Calendar day constants, with slot 0 unused. That is
        // why the lookup goes through CALENDAR_DAYS rather than using i.
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < DAY_KEYS.length; i++) {
            ToggleButton button = new ToggleButton(context);
            String name = dayNames[CALENDAR_DAYS[i]];
            button.setText(name);
            // Setting textOn and textOff to the same name keeps the label unchanged when the
            // button is toggled.
            button.setTextOn(name);
            button.setTextOff(name);
            // Zero width with weight 1 spreads the seven buttons equally across the row.
            daysLayout.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            dayButtons[i] = button;
        }
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public String getName() {
        // Trimmed, so a name of only spaces comes back empty.
        return nameView.getText().toString().trim();
    }

    public void setStartTime(String time) {
        startTime = time;
        startTimeView.setText(time);
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String time) {
        endTime = time;
        endTimeView.setText(time);
    }

    public String getEndTime() {
        return endTime;
    }

    public void setSelectedDaysByString(String days) {
        // Null clears every button. Keys are matched exactly: "mon, tue" leaves Tuesday off
        // because of the space, and unknown keys are ignored.
        List<String> selected = days == null ? new ArrayList<>() : Arrays.asList(days.split(","));
        for (int i = 0; i < DAY_KEYS.length; i++) {
            dayButtons[i].setChecked(selected.contains(DAY_KEYS[i]));
        }
    }

    public String getSelectedDaysString() {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < DAY_KEYS.length; i++) {
            if (dayButtons[i].isChecked()) selected.add(DAY_KEYS[i]);
        }
        // Always in Monday-to-Sunday order, whatever order the keys were set in; the result is an
        // empty string when no day is checked.
        return TextUtils.join(",", selected);
    }

    private void pickTime(boolean start) {
        Calendar calendar = Calendar.getInstance();
        String current = start ? startTime : endTime;
        // With no stored time, or one that fails to parse, the dialog opens at the current time.
        if (current != null) {
            try {
                // Parsing a time-only string gives a date on 1 January 1970; only the hour and
                // minute are read from it.
                calendar.setTime(timeFormat.parse(current));
            } catch (ParseException ignored) {
            }
        }
        new TimePickerDialog(getContext(), (picker, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            // Example: picking 14:05 formats as "02:05 PM".
            String time = timeFormat.format(calendar.getTime());
            if (start) setStartTime(time);
            else setEndTime(time);
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
    }
}
