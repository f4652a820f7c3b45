/*
 * Holds one geofence limit of kind "boundary": a name, start and end times, a day string, a
 * boundary type and its polygon points. Every field starts non-null, with the type set to the key
 * of BoundaryType's first constant. applyEdits copies the four text fields from an edit view only
 * when all four are filled, so a half-filled form leaves the stored item as it was.
 */
package com.obromex.dd.networking.model;

import android.text.TextUtils;

import com.obromex.ubi.customviews.BoundaryEditView;

/** A geofence: a named polygon, active between two "hh:mm a" times on the listed days ("mon,tue"). */
public class BoundaryItem extends Limit {
    private String name = "";
    private String startTime = "";
    private String endTime = "";
    private String days = "";
    private String boundaryType = BoundaryType.values()[0].getKey();
    private TypedGeofences points = new TypedGeofences();

    public BoundaryItem() {
        super("boundary");
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDays() {
        return days;
    }

    public BoundaryType getBoundaryType() {
        // The type is kept as its key string, and a key that BoundaryType does not recognise gives
        // null here.
        return BoundaryType.fromKey(boundaryType);
    }

    public void setBoundaryType(BoundaryType type) {
        boundaryType = type.getKey();
    }

    public TypedGeofences getPoints() {
        return points;
    }

    public void setPoints(TypedGeofences points) {
        this.points = points;
    }

    /** Takes name, times and days from the view; false, changing nothing, when one is missing. */
    public boolean applyEdits(BoundaryEditView view) {
        // TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(view.getName()) || TextUtils.isEmpty(view.getStartTime())
                || TextUtils.isEmpty(view.getEndTime()) || TextUtils.isEmpty(view.getSelectedDaysString())) {
            return false;
        }
        name = view.getName();
        startTime = view.getStartTime();
        endTime = view.getEndTime();
        days = view.getSelectedDaysString();
        return true;
    }
}
