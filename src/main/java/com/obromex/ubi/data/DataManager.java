/*
 * Stores app objects as Gson JSON in one SQLite table keyed by kind and id. It offers generic
 * save, load, loadAll, delete and clear, plus typed lookups for each kind. save updates in place
 * or inserts, so a row keeps its rowid, and loadAll orders by rowid, giving first-insert order.
 * saveTripPoints reads, edits and rewrites a trip through the same calls. sendEvent does not touch
 * the database; it posts a device event from a new thread.
 */
package com.obromex.ubi.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.obromex.dd.networking.model.DriverSettings;
import com.obromex.dd.networking.model.SpeedMonitorState;
import com.obromex.dd.networking.model.Trip;
import com.obromex.dd.networking.model.TripTag;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.dd.networking.model.VehicleGroup;
import com.obromex.dd.networking.requests.DeviceEventRequest;
import com.obromex.ubi.DeviceEvent;

import java.util.ArrayList;
import java.util.List;

/** The local store: one SQLite table holding every item as its JSON, by kind and id. */
public class DataManager extends SQLiteOpenHelper {

    /**
     * One Gson instance for every read and write. Loads return new objects, so a change to a
     * loaded item lasts only if it is saved again.
     */
    private final Gson gson = new Gson();

    public DataManager(Context context) {
        // Version 1; this number decides when onUpgrade runs.
        super(context, "ubi.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key allows at most one row per kind and id.
        db.execSQL("CREATE TABLE items(kind TEXT, id TEXT, json TEXT, PRIMARY KEY(kind, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Replaces the item in place, so it keeps its position in loadAll. */
    public void save(String kind, String id, Object item) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("id", id);
        values.put("json", gson.toJson(item));
        SQLiteDatabase db = getWritableDatabase();
        // Updating first lets an existing row keep its rowid. A new row is inserted only when the
        // update matched nothing.
        if (db.update("items", values, "kind = ? AND id = ?", new String[]{kind, id}) == 0) {
            db.insert("items", null, values);
        }
    }

    public <T> T load(String kind, String id, Class<T> type) {
        try (Cursor cursor = getReadableDatabase().query("items", new String[]{"json"}, "kind = ? AND id = ?",
                new String[]{kind, id}, null, null, null)) {
            // Returns null when there is no row. Only the first row is read, and the primary key
            // allows only one.
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), type) : null;
        }
    }

    public <T> List<T> loadAll(String kind, Class<T> type) {
        List<T> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("items", new String[]{"json"}, "kind = ?",
                new String[]{kind}, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                items.add(gson.fromJson(cursor.getString(0), type));
            }
        }
        return items;
    }

    public void delete(String kind, String id) {
        getWritableDatabase().delete("items", "kind = ? AND id = ?", new String[]{kind, id});
    }

    public void clear(String kind) {
        // Removes every item of this kind and leaves other kinds untouched.
        getWritableDatabase().delete("items", "kind = ?", new String[]{kind});
    }

    public List<Vehicle> getVehicles() {
        return loadAll("vehicles", Vehicle.class);
    }

    public Vehicle findVehicle(long id) {
        // Ids are stored as strings, so the long is converted: a vehicle saved under "7" is found
        // with 7.
        return load("vehicles", String.valueOf(id), Vehicle.class);
    }

    public Vehicle getVehicle(long id) {
        // Same lookup as findVehicle.
        return findVehicle(id);
    }

    public List<VehicleGroup> getGroups() {
        return loadAll("groups", VehicleGroup.class);
    }

    public TripTag findTag(int id) {
        return load("tags", String.valueOf(id), TripTag.class);
    }

    public Trip getTrip(long tripId) {
        return load("trips", String.valueOf(tripId), Trip.class);
    }

    public DriverSettings findDriverSettings(long vehicleId) {
        return load("settings", String.valueOf(vehicleId), DriverSettings.class);
    }

    public SpeedMonitorState getSpeedMonitorState(long vehicleId) {
        return load("speedmonitorstates", String.valueOf(vehicleId), SpeedMonitorState.class);
    }

    /** Puts the points into the stored trip, if that trip is stored. */
    public void saveTripPoints(long tripId, List<Trip.TripPoint> points) {
        // Read, change, write back. A trip that isn't already stored is not created here, and the
        // points are dropped.
        Trip trip = getTrip(tripId);
        if (trip != null) {
            trip.setPoints(points);
            save("trips", String.valueOf(tripId), trip);
        }
    }

    /** Sends the event to the server on a thread of its own, since it is called from the main thread. */
    public void sendEvent(DeviceEvent event, long userId) {
        // The user id is set on the event before the thread starts.
        event.setUserId(userId);
        new Thread(() -> {
            try {
                // Failures are only printed; the event is neither retried nor kept.
                new DeviceEventRequest(event).loadDataFromNetwork();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
