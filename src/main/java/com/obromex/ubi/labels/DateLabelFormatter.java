package com.obromex.ubi.labels;

import com.obromex.dd.networking.model.ScoreValue;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Chart labels for score values: their day, e.g. "May 31". */
public class DateLabelFormatter {

    public static String format(ScoreValue value) {
        return new SimpleDateFormat("MMM d", Locale.getDefault()).format(value.getDate());
    }
}
