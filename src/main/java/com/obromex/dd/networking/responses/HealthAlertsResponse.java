/*
 * Wraps a vehicle's health alerts in a nested object that is null when absent. Its item list is
 * empty by default.
 */
package com.obromex.dd.networking.responses;

import com.obromex.dd.networking.model.HealthAlertItem;

import java.util.ArrayList;
import java.util.List;

public class HealthAlertsResponse {
    private HealthAlerts healthAlerts;

    public HealthAlerts getHealthAlerts() {
        return healthAlerts;
    }

    /** A vehicle's health alerts, active and past. */
    public static class HealthAlerts {
        private List<HealthAlertItem> items = new ArrayList<>();

        public List<HealthAlertItem> getItems() {
            return items;
        }
    }
}
