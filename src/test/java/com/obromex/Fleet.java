package com.obromex;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obromex.dd.DataService;
import com.obromex.dd.networking.NetworkingService;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.obromex.fleetserver.FleetServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test host: the fleet server replacement, the sign-in stand-in and the networking service binding. */
public final class Fleet {
    private static FleetServer server;

    /** Sign-in stand-in: writes the signed-in account's prefs, as the missing sign-in screen would. */
    public static void signIn(String role, String deviceType) throws Exception {
        // A fresh server from the data file each time, so one test's changes reach no other; no
        // connection is kept open to a stopped one.
        System.setProperty("http.keepAlive", "false");
        if (server != null) server.stop();
        server = FleetServer.start(0, "stubs/fleet-data.json");
        boolean driver = "driver".equals(role);
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // The account's settings, as a sign-in returns them.
        String authKey = driver ? "driver-key-2" : "manager-key-1";
        for (JsonElement account : new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/fleet-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("accounts")) {
            if (!authKey.equals(account.getAsJsonObject().get("authKey").getAsString())) continue;
            for (Map.Entry<String, JsonElement> setting : account.getAsJsonObject().getAsJsonObject("settings").entrySet()) {
                JsonPrimitive value = setting.getValue().getAsJsonPrimitive();
                if (value.isBoolean()) prefs.putBoolean(setting.getKey(), value.getAsBoolean());
                else if (value.isNumber()) prefs.putLong(setting.getKey(), value.getAsLong());
                else prefs.putString(setting.getKey(), value.getAsString());
            }
        }
        prefs
                .putString("url", "http://127.0.0.1:" + server.getPort())
                .putString("auth_key", authKey)
                .putString("role", role)
                .putLong("id", driver ? 2 : 1)
                .putLong("vehicle_id", driver ? 11 : 0)
                .putString("deviceType", deviceType)
                .putString("first_name", driver ? "Dan" : "Maria")
                .putString("last_name", driver ? "Driver" : "Manning")
                .putString("logged_in_account", driver ? "dan@example.com" : "maria@example.com")
                .commit();
        // Android would create the bound services; under Robolectric the host registers them.
        for (Class<? extends Service> service : Arrays.asList(NetworkingService.class, DataService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                    new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
        }
    }

    /** Runs main-looper work until the condition holds, 5 s at most (requests finish on their own threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the next screen the given one started (permission requests skipped), through its start-up. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(from).getNextStartedActivity();
        if (next == null) return null;
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
