/*
 * Wraps a driver's settings, which are null when absent.
 */
package com.obromex.dd.networking.responses;

import com.obromex.dd.networking.model.DriverSettings;

public class DriverSettingsResponse {
    private DriverSettings driverSettings;

    public DriverSettings getDriverSettings() {
        return driverSettings;
    }
}
