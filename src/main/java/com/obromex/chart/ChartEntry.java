package com.obromex.chart;

/** One labelled point of a chart data set. */
public class ChartEntry {
    private final String label;
    private final float value;

    public ChartEntry(String label, float value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }
}
