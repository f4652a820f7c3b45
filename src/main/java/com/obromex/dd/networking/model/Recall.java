/*
 * Carries one recall notice as read from the server: its ids, code, texts, date string and status.
 * It passes between components as JSON through JsonCreator, so every field is restored by Gson
 * rather than written one by one, and it has only getters.
 */
package com.obromex.dd.networking.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A factory recall notice for a vehicle; status "current" or "history". Parcelled as its JSON. */
public class Recall implements Parcelable {
    private long id;
    private String recallId;
    private String code;
    private String description;
    /**
     * Empty rather than null when the JSON omits it, so comparing the status with "current" or
     * "history" needs no null check.
     */
    private String status = "";
    private String recallDate;
    private String consequence;
    private String correctiveAction;
    private String defectDescription;

    public long getId() {
        return id;
    }

    public String getRecallId() {
        return recallId;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public String getRecallDate() {
        return recallDate;
    }

    public String getConsequence() {
        return consequence;
    }

    public String getCorrectiveAction() {
        return correctiveAction;
    }

    public String getDefectDescription() {
        return defectDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonCreator.write(dest, this);
    }

    /**
     * Android finds this field by its name when reading a Recall from a parcel.
     */
    public static final Creator<Recall> CREATOR = new JsonCreator<>(Recall.class);
}
