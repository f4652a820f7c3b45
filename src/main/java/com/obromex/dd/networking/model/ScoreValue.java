package com.obromex.dd.networking.model;

import java.io.Serializable;
import java.util.Date;

/** One point of a score chart: a value on a date. */
public class ScoreValue implements Serializable {
    private double value;
    private Date date;

    public double getValue() {
        return value;
    }

    public Date getDate() {
        return date;
    }
}
