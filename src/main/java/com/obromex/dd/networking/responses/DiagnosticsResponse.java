package com.obromex.dd.networking.responses;

import com.obromex.dd.networking.model.HealthAlertItem;

import java.util.ArrayList;
import java.util.List;

/** A vehicle's diagnostic checks, one item per check that reported. */
public class DiagnosticsResponse {
    private Status status = new Status();
    private List<HealthAlertItem> items = new ArrayList<>();

    public Status getStatus() {
        return status;
    }

    public List<HealthAlertItem> getItems() {
        return items;
    }
}
