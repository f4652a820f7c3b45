package com.obromex.chart;

import java.util.ArrayList;
import java.util.List;

/** A coloured series of chart entries. */
public class ChartDataSet {
    private final List<ChartEntry> entries = new ArrayList<>();
    private int color;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void addEntry(ChartEntry entry) {
        entries.add(entry);
    }

    public List<ChartEntry> getEntries() {
        return entries;
    }
}
