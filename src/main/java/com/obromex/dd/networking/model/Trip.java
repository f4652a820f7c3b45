/*
 * Holds one recorded trip as deserialized: ids, timing, distance and speed stats, and the geometry
 * a map draws, namely raw route points, speeding and monitor polylines, unmatched stretches given
 * as index ranges, and event points. getIconResource picks a drawable for each PointType.
 * TripPoint's equals and hashCode let event points from two copies of a trip be matched by type
 * and position.
 */
package com.obromex.dd.networking.model;

import com.google.android.gms.maps.model.LatLng;
import com.obromex.tdrive.fleet.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/** A recorded trip with its stats, route lines and event points. */
public class Trip {
    private long id;
    private long tripId;
    private long vehicleId;
    private int tagId;
    private int eventCount;
    private Date startTime;
    private Date stopTime;
    private double distance;
    private long durationSeconds;
    private boolean speedHidden;
    private double maxSpeed;
    private double averageSpeed;
    private float fuelUsed;
    /**
     * Empty rather than null when the JSON omits it.
     */
    private String tripType = "";
    private boolean notMine;
    /**
     * points, routePoints and speedingSegments start empty so they can be iterated without a null
     * check when the JSON leaves them out; monitorSegments, unmatchedRoutes and feedbackIds have
     * no default and stay null.
     */
    private List<TripPoint> points = new ArrayList<>();
    private List<LatLng> routePoints = new ArrayList<>();
    private List<ArrayList<LatLng>> speedingSegments = new ArrayList<>();
    private List<ArrayList<LatLng>> monitorSegments;
    private List<RouteNotMatched> unmatchedRoutes;
    private List<Integer> feedbackIds;

    public long getId() {
        return id;
    }

    public long getTripId() {
        return tripId;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public int getEventCount() {
        return eventCount;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getStopTime() {
        return stopTime;
    }

    public double getDistance() {
        return distance;
    }

    public long getDurationSeconds() {
        return durationSeconds;
    }

    public boolean isSpeedHidden() {
        return speedHidden;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public float getFuelUsed() {
        return fuelUsed;
    }

    public String getTripType() {
        return tripType;
    }

    public boolean isNotMine() {
        return notMine;
    }

    public List<TripPoint> getPoints() {
        return points;
    }

    public void setPoints(List<TripPoint> points) {
        this.points = points;
    }

    public List<LatLng> getRoutePoints() {
        return routePoints;
    }

    public List<ArrayList<LatLng>> getSpeedingSegments() {
        return speedingSegments;
    }

    public List<ArrayList<LatLng>> getMonitorSegments() {
        return monitorSegments;
    }

    public List<RouteNotMatched> getUnmatchedRoutes() {
        return unmatchedRoutes;
    }

    public List<Integer> getFeedbackIds() {
        return feedbackIds;
    }

    /** Map marker bitmap, also the dialog icon, for a point type. */
    public static int getIconResource(PointType type) {
        // Four types get their own drawable; the harsh-driving, phone and daily-mileage-free cases
        // fall to the generic marker through default. A null type throws NullPointerException in
        // the switch.
        switch (type) {
            case SPEEDING:
                return R.drawable.marker_speeding_small;
            case MONITOR_SPEEDING:
                return R.drawable.ic_speed_monitor_map;
            case DAILY_MILEAGE:
                return R.drawable.ic_round_path;
            case DRIVING_TIME:
                return R.drawable.ic_round_clock;
            default:
                return R.drawable.marker_trip_event;
        }
    }

    /**
     * PointType and EventType share names but not order: PointType has DAILY_MILEAGE and no
     * CALL_USAGE, EventType the reverse, and TripTrending matches them by name.
     */
    public enum PointType {
        SPEEDING, MONITOR_SPEEDING, HARSH_ACCELERATION, HARSH_BRAKING, HARSH_TURN, PHONE_USAGE, DAILY_MILEAGE, DRIVING_TIME
    }

    public enum EventType {
        HARSH_ACCELERATION, SPEEDING, HARSH_BRAKING, HARSH_TURN, PHONE_USAGE, CALL_USAGE, MONITOR_SPEEDING, DRIVING_TIME
    }

    /** An event on the trip's route. */
    public static class TripPoint {
        private PointType type;
        private long tripId;
        private double latitude;
        private double longitude;
        private String title;
        private String address;

        public PointType getType() {
            return type;
        }

        public void setTripId(long tripId) {
            this.tripId = tripId;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        /**
         * Builds a new LatLng on every call from the stored coordinates.
         */
        public LatLng getLocation() {
            return new LatLng(latitude, longitude);
        }

        public String getTitle() {
            return title;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /** Two copies of one point (the stored trip's and the server's) are equal: same type and position. */
        @Override
        public boolean equals(Object o) {
            // Positions must match exactly as doubles; title, address and tripId are ignored, so a
            // point whose address was filled in still equals the same point without one.
            return o instanceof TripPoint && ((TripPoint) o).type == type
                    && ((TripPoint) o).latitude == latitude && ((TripPoint) o).longitude == longitude;
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields equals compares, so points can serve as keys in hash
            // sets and maps.
            return Objects.hash(type, latitude, longitude);
        }
    }
}
