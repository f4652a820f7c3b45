/*
 * Holds a trip's events as an alerts spec.
 */
package com.obromex.dd.networking.responses;

import com.obromex.dd.networking.model.AlertsSpec;

public class TripEventsResponse {
    private AlertsSpec alertsSpec;

    public AlertsSpec getAlertsSpec() {
        return alertsSpec;
    }
}
