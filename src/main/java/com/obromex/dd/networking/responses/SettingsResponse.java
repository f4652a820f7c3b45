/*
 * Holds the account settings, with the status and settings defaulting to empty objects.
 */
package com.obromex.dd.networking.responses;

public class SettingsResponse {
    /**
     * Here Status means the nested class below, read from "errorMessage", not the package's Status
     * class.
     */
    private Status status = new Status();
    private Data data = new Data();

    public Status getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    /** An empty error message means success. */
    public static class Status {
        private String errorMessage;

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    public static class Data {
        private Settings settings = new Settings();

        public Settings getSettings() {
            return settings;
        }
    }

    /** Account-wide settings. */
    public static class Settings {
        private boolean tripDeletionEnabled;

        public boolean isTripDeletionEnabled() {
            return tripDeletionEnabled;
        }
    }
}
