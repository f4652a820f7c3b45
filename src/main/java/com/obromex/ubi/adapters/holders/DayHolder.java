package com.obromex.ubi.adapters.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obromex.tdrive.fleet.R;

import java.text.DateFormatSymbols;
import java.util.Locale;

/** One weekday toggle of the tracking schedule; dayId is a Calendar day constant. */
public class DayHolder {
    private final CheckBox checkBox;
    private final String name;

    public DayHolder(Context context, LayoutInflater inflater, ViewGroup parent, int dayId, Boolean enabled, DayToggleListener listener) {
        name = DateFormatSymbols.getInstance(Locale.US).getWeekdays()[dayId];
        checkBox = (CheckBox) inflater.inflate(R.layout.item_day, parent, false);
        checkBox.setText(DateFormatSymbols.getInstance().getShortWeekdays()[dayId]);
        checkBox.setChecked(enabled);
        // The box is already toggled when the listener runs, so isChecked gives the new state.
        checkBox.setOnClickListener(v -> listener.onDayToggled(checkBox.isChecked(), dayId));
        parent.addView(checkBox);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /**
     * English weekday name, e.g. "Monday".
     */
    public String getName() {
        return name;
    }

    public interface DayToggleListener {
        void onDayToggled(boolean turnOn, int dayId);
    }
}
