/*
 * Lets model classes implement Parcelable by writing the whole object as one JSON string with a
 * shared Gson instance. createFromParcel reads that string back into the class given at
 * construction, and newArray builds a typed array by reflection.
 */
package com.obromex.dd.networking.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Array;

/** Parcels a model as its Gson JSON. */
class JsonCreator<T> implements Parcelable.Creator<T> {
    private static final Gson GSON = new Gson();
    private final Class<T> type;

    JsonCreator(Class<T> type) {
        this.type = type;
    }

    static void write(Parcel dest, Object item) {
        dest.writeString(GSON.toJson(item));
    }

    @Override
    public T createFromParcel(Parcel in) {
        // Reads a single string, so the parcel must hold exactly what write put there at this
        // position.
        return GSON.fromJson(in.readString(), type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(int size) {
        return (T[]) Array.newInstance(type, size);
    }
}
