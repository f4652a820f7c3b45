/*
 * Gathers one vehicle's three optional driving limits with its boundary and destination lists, and
 * passes between Android components as one JSON string through JsonCreator. update puts a limit
 * into its slot by runtime class, and hasLimits reports whether any of the three slots is filled.
 */
package com.obromex.dd.networking.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A vehicle's driving limits, boundaries and destinations; parcelled as its JSON. */
public class LimitsArray implements Parcelable {
    private ConstantMaxSpeed constantMaxSpeed;
    private DailyMileage dailyMileage;
    private DrivingTime drivingTime;
    /**
     * Both lists start empty, so a LimitsArray built here or read from JSON that omits them can be
     * iterated at once.
     */
    private List<BoundaryItem> boundaries = new ArrayList<>();
    private List<DestinationItem> destinations = new ArrayList<>();

    public boolean hasLimits() {
        // Boundaries and destinations don't count; only the three driving-limit slots are checked.
        return constantMaxSpeed != null || dailyMileage != null || drivingTime != null;
    }

    /** Replaces the driving limit of the same kind. */
    public void update(Limit limit) {
        // A plain Limit, another subclass or null matches no branch and leaves every slot as it
        // was.
        if (limit instanceof ConstantMaxSpeed) {
            constantMaxSpeed = (ConstantMaxSpeed) limit;
        } else if (limit instanceof DailyMileage) {
            dailyMileage = (DailyMileage) limit;
        } else if (limit instanceof DrivingTime) {
            drivingTime = (DrivingTime) limit;
        }
    }

    public ConstantMaxSpeed getConstantMaxSpeed() {
        return constantMaxSpeed;
    }

    public DailyMileage getDailyMileage() {
        return dailyMileage;
    }

    public DrivingTime getDrivingTime() {
        return drivingTime;
    }

    public List<BoundaryItem> getBoundaries() {
        return boundaries;
    }

    public List<DestinationItem> getDestinations() {
        return destinations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object, lists included, so CREATOR rebuilds it through Gson rather than
        // field by field.
        JsonCreator.write(dest, this);
    }

    /**
     * Android looks up this field by the name CREATOR when reading the object from a parcel.
     */
    public static final Creator<LimitsArray> CREATOR = new JsonCreator<>(LimitsArray.class);
}
