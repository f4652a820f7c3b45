/*
 * Carries one fleet vehicle as read from the server: name, description and photo, its installed
 * device, assigned driver, last position and address, limit flags, health flags, fuel level, and
 * free-form details and settings maps. It passes between components as one JSON string through
 * JsonCreator, so whatever Gson writes is what comes back. address is the one field with a setter;
 * everything else is set by deserialization.
 */
package com.obromex.dd.networking.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedHashMap;
import java.util.List;

/** A fleet vehicle with its device, driver and last known position; parcelled as its JSON. */
public class Vehicle implements Parcelable {
    private long id;
    /**
     * name, deviceType, deviceId, firstTripTime and driverRole default to empty rather than null
     * when the JSON omits them; the other strings stay null.
     */
    private String name = "";
    private String description;
    private String photoUrl;
    private String deviceType = "";
    private String deviceId = "";
    private String deviceSerial;
    private String deviceStatus;
    private String vinCandidate;
    private String timeZone;
    private boolean setupComplete;
    private String firstTripTime = "";
    private boolean inTrip;
    private double latitude;
    private double longitude;
    private String address;
    private int alertsCount;
    /**
     * The server's own flag, separate from LimitsArray.hasLimits, which checks the fetched limits
     * themselves.
     */
    private boolean hasLimits;
    private boolean limitsBlocked;
    private String limitsBlockedBy;
    private long driverId;
    private String driverRole = "";
    private String driverFirstName;
    private String driverLastName;
    private String statusTime;
    /**
     * Boxed so that no reading can be told apart from 0 percent.
     */
    private Integer fuelLevel;
    private String lastStatusTime;
    private boolean power;
    private boolean dataTransmission;
    private boolean gps;
    private List<String> diagnosticsConfig;
    /**
     * Gson fills a LinkedHashMap in the order the keys appear in the JSON, so details and settings
     * keep the server's order when listed.
     */
    private LinkedHashMap<String, String> details;
    private LinkedHashMap<String, String> settings;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public String getVinCandidate() {
        return vinCandidate;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public boolean isSetupComplete() {
        return setupComplete;
    }

    public String getFirstTripTime() {
        return firstTripTime;
    }

    public boolean isInTrip() {
        return inTrip;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Builds a new LatLng on every call; a vehicle whose JSON has no position gives 0, 0.
     */
    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }

    public String getAddress() {
        return address;
    }

    /**
     * The only setter, so an address found after loading can be stored on the object.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public int getAlertsCount() {
        return alertsCount;
    }

    public boolean hasLimits() {
        return hasLimits;
    }

    public boolean isLimitsBlocked() {
        return limitsBlocked;
    }

    public String getLimitsBlockedBy() {
        return limitsBlockedBy;
    }

    public long getDriverId() {
        return driverId;
    }

    public String getDriverRole() {
        return driverRole;
    }

    public String getDriverFirstName() {
        return driverFirstName;
    }

    public String getDriverLastName() {
        return driverLastName;
    }

    /** When the current status (parked or in trip) began; null when unknown. */
    public String getStatusTime() {
        return statusTime;
    }

    /** Percent; null when the vehicle reports none. */
    public Integer getFuelLevel() {
        return fuelLevel;
    }

    /** The device's last heartbeat; null when it sends none. */
    public String getLastStatusTime() {
        return lastStatusTime;
    }

    public boolean hasPower() {
        return power;
    }

    public boolean isDataTransmission() {
        return dataTransmission;
    }

    public boolean hasGps() {
        return gps;
    }

    public List<String> getDiagnosticsConfig() {
        return diagnosticsConfig;
    }

    public LinkedHashMap<String, String> getDetails() {
        return details;
    }

    public LinkedHashMap<String, String> getSettings() {
        return settings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole vehicle as JSON, so CREATOR rebuilds it through Gson.
        JsonCreator.write(dest, this);
    }

    /**
     * Android finds this field by its name when reading a Vehicle from a parcel.
     */
    public static final Creator<Vehicle> CREATOR = new JsonCreator<>(Vehicle.class);
}
