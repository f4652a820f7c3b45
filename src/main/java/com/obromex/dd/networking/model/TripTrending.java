/*
 * Summarizes repeat trips between two named places. The constructor sums the given trips'
 * distances and wall-clock durations and counts their event points per EventType. scoreImpact,
 * risk ratio, road type and area type are set only by deserialization, so when built through the
 * constructor they stay at 0, 0 and null.
 */
package com.obromex.dd.networking.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Totals for a recurring route: trips, distance, duration in seconds, risk and event counts. */
public class TripTrending {
    private String startName;
    private String endName;
    private double scoreImpact;
    private int tripsCount;
    private double distance;
    private long duration;
    /**
     * Non-null by default, so getRisk().getRatio() reads 0 rather than failing when the JSON has
     * no risk.
     */
    private Risk risk = new Risk();
    private Map<Trip.EventType, Integer> events = new HashMap<>();
    private String roadType;
    private String areaType;

    /** Totals of the given trips: count, distance, driving time and their event points by type. */
    public TripTrending(List<Trip> trips, String startName, String endName) {
        this.startName = startName;
        this.endName = endName;
        tripsCount = trips.size();
        for (Trip trip : trips) {
            distance += trip.getDistance();
            // Uses stop minus start in milliseconds, divided to whole seconds per trip before
            // adding; for example 90,500 ms adds 90. Both times must be non-null.
            duration += (trip.getStopTime().getTime() - trip.getStartTime().getTime()) / 1000;
            for (Trip.TripPoint point : trip.getPoints()) {
                // Maps each point to the EventType of the same name; DAILY_MILEAGE points have no
                // match and aren't counted, and CALL_USAGE never gets a count this way.
                for (Trip.EventType type : Trip.EventType.values()) {
                    // merge stores 1 for a type's first point and adds 1 for each further one.
                    if (type.name().equals(point.getType().name())) events.merge(type, 1, Integer::sum);
                }
            }
        }
    }

    public String getStartName() {
        return startName;
    }

    public String getEndName() {
        return endName;
    }

    public double getScoreImpact() {
        return scoreImpact;
    }

    public int getTripsCount() {
        return tripsCount;
    }

    public double getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public Risk getRisk() {
        return risk;
    }

    public int getEventCount(Trip.EventType type) {
        // A type with no events has no map entry, so a missing key reads as 0.
        Integer count = events.get(type);
        return count != null ? count : 0;
    }

    public String getRoadType() {
        return roadType;
    }

    public String getAreaType() {
        return areaType;
    }

    /** Share of the route's driving done at high-risk times. */
    public static class Risk {
        private double ratio;

        public double getRatio() {
            return ratio;
        }
    }
}
