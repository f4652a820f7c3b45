package com.obromex.ubi.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obromex.dd.networking.model.Trip;

/** Shows how many events of one type a trip had; a zero count is shown dimmed. */
public class EventStatsView extends TextView {

    public EventStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventCount(int count, Trip.EventType type) {
        setText(String.valueOf(count));
        setEnabled(count > 0);
    }
}
