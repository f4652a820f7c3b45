package com.obromex.ubi.utils;

import com.obromex.dd.networking.model.HealthAlertItem;
import com.obromex.dd.networking.responses.DiagnosticsResponse;

import java.util.List;

/** Counts the diagnostic problems a vehicle reports. */
public class DiagnosticsHelper {

    /** Active items among the checks the vehicle is configured for (all checks when it names none). */
    public static int countIssues(DiagnosticsResponse diagnostics, List<String> enabledChecks) {
        int count = 0;
        for (HealthAlertItem item : diagnostics.getItems()) {
            if (item.isActive() && (enabledChecks == null || enabledChecks.isEmpty() || enabledChecks.contains(item.getType()))) {
                count++;
            }
        }
        return count;
    }
}
