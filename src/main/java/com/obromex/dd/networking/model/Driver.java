/*
 * Models a driver by id, with a nested class that holds that driver's notification settings as a
 * map from key to int.
 */
package com.obromex.dd.networking.model;

import java.util.HashMap;
import java.util.Map;

/** A driver of the account. */
public class Driver {
    private long id;

    public Driver(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /** One driver's notification settings, each stored as 0 or 1 under the setting's key. */
    public static class DriverNotificationSettings {
        private long driverId;
        private Map<String, Integer> values = new HashMap<>();

        public long getDriverId() {
            return driverId;
        }

        public int getValue(String key) {
            Integer value = values.get(key);
            // A key that was never set reads as 0, the same as a setting switched off.
            return value != null ? value : 0;
        }

        public void setValue(String key, int value) {
            values.put(key, value);
        }

        /**
         * The copy gets its own map, so edits to it leave the original untouched; the Integer
         * values are shared, but they are immutable.
         */
        public DriverNotificationSettings copy() {
            DriverNotificationSettings copy = new DriverNotificationSettings();
            copy.driverId = driverId;
            copy.values.putAll(values);
            return copy;
        }
    }
}
