/*
 * Builds one row per alert event, showing its time, type label and address. setAlertsSpec clears
 * and refills the rows. setTimeZone only affects rows built after it, so it must be called before
 * setAlertsSpec for times to show in that zone.
 */
package com.obromex.ubi.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obromex.dd.networking.model.AlertsSpec;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.holders.EventHolder;

import java.text.DateFormat;
import java.util.TimeZone;

/** Lists a trip's alerts, one row each: time in the vehicle's zone, event type and address. */
public class TripEventsView extends LinearLayout {
    private final DateFormat timeFormat;

    public TripEventsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Uses the device's time format, so 12- or 24-hour display follows the user's system
        // setting.
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    public void setTimeZone(TimeZone timeZone) {
        timeFormat.setTimeZone(timeZone);
    }

    public void setAlertsSpec(AlertsSpec alertsSpec) {
        removeAllViews();
        // The labels are in Trip.EventType order.
        String[] labels = getResources().getStringArray(R.array.trip_event_types);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (AlertsSpec.Event event : alertsSpec.getEvents()) {
            View row = inflater.inflate(R.layout.view_trip_events, this, false);
            EventHolder holder = new EventHolder(row);
            // A missing time or type each drops out. With both present, the time and the label are
            // separated by two spaces.
            String text = (event.getTime() != null ? timeFormat.format(event.getTime()) + "  " : "")
                    + (event.getType() != null ? labels[event.getType().ordinal()] : "");
            // The address goes on its own line, and only when it is non-empty.
            if (!TextUtils.isEmpty(event.getAddress())) text += "\n" + event.getAddress();
            holder.getEventText().setText(text);
            addView(row);
        }
    }
}
