/*
 * Holds one switchable vehicle limit whose kind is a type string, which subclasses pass through
 * the protected constructor or Gson fills in. getTitle maps the three known kinds to localized
 * titles and falls back to the raw type text for any other kind.
 */
package com.obromex.dd.networking.model;

import android.content.Context;

import com.obromex.tdrive.fleet.R;

/** A vehicle limit the manager can switch on or off; the type names its kind. */
public class Limit {
    /**
     * Empty rather than null until deserialization sets it, so callers can compare it without a
     * null check.
     */
    private String id = "";
    private String type;
    private boolean enabled;

    public Limit() {
    }

    protected Limit(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public CharSequence getTitle(Context context) {
        // Switching on a String throws NullPointerException when type is null, which is the case
        // for the no-argument constructor until Gson sets it.
        switch (type) {
            case "constant_max_speed":
                return context.getString(R.string.monitor_speeding);
            case "daily_mileage":
                return context.getString(R.string.limit_daily_mileage);
            case "driving_time":
                return context.getString(R.string.limit_driving_time);
            default:
                return type;
        }
    }

    /** A limit set by one number. */
    public interface NumericLimit {
        int getValue();

        void setValue(int value);
    }
}
