/*
 * Holds either a vehicle's whole set of limits or the single limit a change returned. The single
 * limit is kept as raw JSON until getLimit picks its class.
 */
package com.obromex.dd.networking.responses;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.obromex.dd.networking.model.BoundaryItem;
import com.obromex.dd.networking.model.ConstantMaxSpeed;
import com.obromex.dd.networking.model.DailyMileage;
import com.obromex.dd.networking.model.DrivingTime;
import com.obromex.dd.networking.model.Limit;
import com.obromex.dd.networking.model.LimitsArray;

/** A vehicle's limits, or the one limit a change returned. */
public class LimitsResponse {
    private Status status = new Status();
    private LimitsArray limits;
    /**
     * Accepts the single limit under "limit" or "item". It is kept as a JsonObject because its
     * class depends on its "type" member.
     */
    @SerializedName(value = "limit", alternate = "item")
    private JsonObject limit;

    public Status getStatus() {
        return status;
    }

    public LimitsArray getLimits() {
        return limits;
    }

    /** The returned limit, read as the class its type names. */
    public Limit getLimit() {
        if (limit == null) {
            return null;
        }
        // The type picks the class. "daily_mileage" gives DailyMileage, and any type not listed
        // here is read as a BoundaryItem.
        switch (limit.get("type").getAsString()) {
            case "constant_max_speed":
                return new Gson().fromJson(limit, ConstantMaxSpeed.class);
            case "daily_mileage":
                return new Gson().fromJson(limit, DailyMileage.class);
            case "driving_time":
                return new Gson().fromJson(limit, DrivingTime.class);
            default:
                return new Gson().fromJson(limit, BoundaryItem.class);
        }
    }
}
