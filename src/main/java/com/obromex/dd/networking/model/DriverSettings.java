package com.obromex.dd.networking.model;

/** Which driver screens the account enables for a vehicle's driver. */
public class DriverSettings {
    private boolean scoringEnabled;
    private boolean diagnosticsEnabled;
    private boolean toolbarEnabled;

    public boolean isScoringEnabled() {
        return scoringEnabled;
    }

    public boolean isDiagnosticsEnabled() {
        return diagnosticsEnabled;
    }

    public boolean isToolbarEnabled() {
        return toolbarEnabled;
    }
}
