package com.obromex.fleetserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in fleet server: the endpoints the app calls, on JSON objects by kind kept in memory, seeded from a data file. */
public class FleetServer {

    private static final Gson GSON = new Gson();
    private static final List<String> DRIVING_LIMITS = Arrays.asList("constantMaxSpeed", "dailyMileage", "drivingTime");
    private static final List<String> FREQUENCIES = Arrays.asList("never", "daily", "weekly", "monthly");

    private final JsonObject data;
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    private long nextId = 1000;

    private static class Route {
        final String method;
        final Pattern path;
        final Function<Call, Object> handler;

        Route(String method, String path, Function<Call, Object> handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private static class Call {
        Matcher m;
        Map<String, String> query = new HashMap<>();
        byte[] body;
        JsonObject account;

        String g(int i) {
            return m.group(i);
        }

        String q(String key) {
            return query.getOrDefault(key, "");
        }

        JsonElement json() {
            return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        }

        String user() {
            return str(account, "userId");
        }
    }

    private static class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private FleetServer(int port, String dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    public static FleetServer start(int port, String dataFile) throws IOException {
        return new FleetServer(port, dataFile);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        FleetServer fleet = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Fleet server on http://127.0.0.1:" + fleet.getPort());
    }

    private void routes() {
        String v = "/vehicles/(\\d+)";
        on("GET", "/vehicles", c -> obj("meta", obj("error", ""), "vehicles", map(vehicles(c), this::vehicleOut)));
        on("GET", "/groups", c -> obj("groups", all("groups")));
        on("GET", "/vehicle-groups", c -> obj("vehicleGroups", all("groups")));
        on("GET", "/geocode", c -> obj("address", nearest(Double.parseDouble(c.q("lat")), Double.parseDouble(c.q("lng")))));
        on("GET", v + "/driver-settings", c -> obj("driverSettings", need("driverSettings", "vehicleId", vehicle(c).get("id"))));
        on("GET", v + "/diagnostics", c -> {
            // one item per check: its latest alert, active when any of its alerts is
            Map<String, JsonObject> checks = new LinkedHashMap<>();
            for (JsonObject alert : alerts(vehicle(c))) {
                JsonObject check = checks.computeIfAbsent(str(alert, "type"), k -> alert.deepCopy());
                check.addProperty("active", check.get("active").getAsBoolean() || alert.get("active").getAsBoolean());
            }
            return obj("status", ok(), "items", checks.values());
        });
        on("GET", v + "/recalls", c -> {
            JsonArray current = new JsonArray(), history = new JsonArray();
            for (JsonObject recall : where("recalls", "vehicleId", vehicle(c).get("id"))) {
                ("history".equals(str(recall, "status")) ? history : current).add(recall);
            }
            return obj("recalls", obj("current", current, "history", history));
        });
        on("DELETE", v + "/recalls/(\\d+)", c -> {
            need("recalls", "vehicleId", vehicle(c).get("id"), "id", c.g(2)).addProperty("status", "history");
            return "ok";
        });
        on("GET", v + "/health-alerts", c -> obj("healthAlerts", obj("items", alerts(vehicle(c)))));
        on("GET", v + "/limits", c -> {
            JsonObject vehicle = vehicle(c), limits = find("limits", "vehicleId", vehicle.get("id")), out = new JsonObject();
            String type = c.q("type").isEmpty() ? "all" : c.q("type");
            for (String key : DRIVING_LIMITS) {
                if (limits != null && limits.has(key) && !type.equals("boundaries")) {
                    out.add(key, limits.get(key));
                }
            }
            boolean map = !type.equals("driving");
            out.add("boundaries", GSON.toJsonTree(map ? where("boundaries", "vehicleId", vehicle.get("id")) : new ArrayList<>()));
            out.add("destinations", map && limits != null && limits.has("destinations") ? limits.get("destinations") : new JsonArray());
            return obj("status", ok(), "limits", out);
        });
        on("PUT", v + "/limits/([a-z_]+)", c -> {
            JsonObject limits = find("limits", "vehicleId", vehicle(c).get("id"));
            String key = camel(c.g(2));
            if (limits == null || !DRIVING_LIMITS.contains(key) || !limits.has(key)) {
                return obj("status", msg("Unknown limit type " + c.g(2)));
            }
            JsonObject limit = limits.getAsJsonObject(key);
            for (Map.Entry<String, JsonElement> field : c.json().getAsJsonObject().entrySet()) {
                if (field.getKey().endsWith("Time") && field.getValue().getAsString().matches("\\d{2}:\\d{2}")) {
                    // a 24-hour device sends "20:30"; stored as the app reads it, "08:30 PM"
                    limit.addProperty(field.getKey(), LocalTime.parse(field.getValue().getAsString()).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)));
                } else if (!field.getKey().equals("type") && !field.getKey().equals("id")) {
                    limit.add(field.getKey(), field.getValue());
                }
            }
            return obj("status", ok(), "limit", limit);
        });
        on("GET", v + "/boundaries", c -> obj("status", ok(), "boundaries", where("boundaries", "vehicleId", vehicle(c).get("id"))));
        on("POST", v + "/boundaries", c -> {
            JsonObject vehicle = vehicle(c), boundary = c.json().getAsJsonObject();
            if (!boundary.has("points") || boundary.getAsJsonArray("points").size() < 3) {
                return obj("status", msg("A boundary needs at least 3 points"));
            }
            boundary.addProperty("id", String.valueOf(nextId++));
            boundary.add("vehicleId", vehicle.get("id"));
            boundary.addProperty("type", "boundary");
            all("boundaries").add(boundary);
            return obj("status", ok(), "item", boundary);
        });
        on("PUT", v + "/boundaries/([^/]+)", c -> {
            JsonObject boundary = find("boundaries", "vehicleId", vehicle(c).get("id"), "id", c.g(2)), body = c.json().getAsJsonObject();
            if (boundary == null) {
                return obj("status", msg("Unknown boundary " + c.g(2)));
            }
            for (String key : Arrays.asList("name", "boundaryType", "startTime", "endTime", "days", "enabled")) {
                if (body.has(key)) {
                    boundary.add(key, body.get(key));
                }
            }
            return obj("status", ok(), "item", boundary);
        });
        on("DELETE", v + "/boundaries/([^/]+)", c -> all("boundaries").remove(find("boundaries", "vehicleId", vehicle(c).get("id"), "id", c.g(2))));
        on("GET", "/drivers/(\\d+)/tracking", c -> obj("error", ok(), "schedule", schedule(need("users", "id", c.g(1)).get("id"))));
        on("PUT", "/tracking", c -> {
            JsonObject body = c.json().getAsJsonObject();
            String driver = body.has("driverId") && body.get("driverId").getAsLong() != 0 ? str(body, "driverId") : c.user();
            JsonObject schedule = schedule(need("users", "id", driver).get("id"));
            boolean restart = body.has("resumeTime") && !Objects.equals(iso(body.get("resumeTime")), iso(schedule.get("resumeTime")));
            for (String key : Arrays.asList("enabled", "days", "startLabel", "stopLabel", "resumeLabel", "startTime", "stopTime", "resumeTime")) {
                schedule.remove(key);
                if (body.has(key)) {
                    schedule.add(key, key.endsWith("Time") ? GSON.toJsonTree(iso(body.get(key))) : body.get(key));
                }
            }
            schedule.addProperty("mode", restart ? "restart" : bool(body, "enabled") ? "schedule" : "always_on");
            return obj("error", ok(), "schedule", schedule);
        });
        on("GET", "/settings", c -> settingsOut(need("settings", "accountId", c.account.get("accountId"))));
        on("PUT", "/settings", c -> {
            JsonObject body = c.json().getAsJsonObject();
            String account = body.has("accountId") && body.get("accountId").getAsLong() != 0 ? str(body, "accountId") : str(c.account, "accountId");
            JsonObject settings = need("settings", "accountId", account);
            settings.addProperty("tripDeletionEnabled", bool(body, "tripDeletionEnabled"));
            return settingsOut(settings);
        });
        on("GET", "/users/(\\d+)", c -> {
            JsonObject user = find("users", "id", c.g(1));
            return user == null ? obj("error", msg("Unknown user")) : obj("error", ok(), "user", user);
        });
        on("PUT", "/users/(\\d+)", c -> {
            JsonObject user = find("users", "id", c.g(1));
            return user == null ? obj("error", msg("Unknown user")) : obj("error", ok(), "user", named(user, c.json().getAsJsonObject()));
        });
        on("PUT", "/users/(\\d+)/summary-frequency", c -> {
            JsonObject user = find("users", "id", c.g(1));
            String frequency = str(c.json().getAsJsonObject(), "summaryFrequency");
            if (user == null || !FREQUENCIES.contains(frequency)) {
                return obj("error", msg(user == null ? "Unknown user" : "Unknown summary frequency " + frequency), "user", user);
            }
            user.addProperty("summaryFrequency", frequency);
            return obj("error", ok(), "user", user);
        });
        on("GET", "/users", c -> {
            List<JsonObject> users = new ArrayList<>();
            String search = c.q("search").toLowerCase();
            for (JsonObject user : where("users")) {
                String text = (str(user, "firstName") + " " + str(user, "lastName") + " " + str(user, "email")).toLowerCase();
                if (text.contains(search) && (c.q("role").isEmpty() || c.q("role").equals(str(user, "role")))) {
                    users.add(user);
                }
            }
            int offset = Math.min(users.size(), Integer.parseInt(c.q("offset").isEmpty() ? "0" : c.q("offset")));
            int limit = Integer.parseInt(c.q("limit").isEmpty() ? "0" : c.q("limit"));
            return obj("error", ok(), "users", users.subList(offset, limit > 0 ? Math.min(users.size(), offset + limit) : users.size()));
        });
        on("POST", "/users", c -> {
            JsonObject user = named(obj("id", nextId++, "role", "driver", "summaryFrequency", "never"), c.json().getAsJsonObject());
            all("users").add(user);
            return obj("error", ok(), "user", user);
        });
        on("POST", "/activation/resend", c -> {
            JsonObject user = need("users", "id", c.user());
            all("mails").add(obj("to", user.get("email"), "subject", "Activate your account", "sentAt", Instant.now().toString()));
            return true;
        });
        on("POST", v + "/invitation", c -> {
            // inviting the driver is the setup task of a phone, beacon or BLE vehicle; an OBD one still needs its install
            JsonObject vehicle = vehicle(c);
            vehicle.add("invitedDriver", c.json());
            if (!"obd".equals(str(vehicle, "deviceType"))) {
                vehicle.addProperty("setupComplete", true);
            }
            return vehicleOut(vehicle);
        });
        on("POST", "/events", c -> {
            all("events").add(c.json());
            return "recorded";
        });
        on("GET", "/notification-settings", c -> obj("notificationSettings", all("notificationSettings")));
        on("PUT", "/notification-settings", c -> {
            JsonArray stored = all("notificationSettings");
            for (JsonElement sent : c.json().getAsJsonArray()) {
                JsonObject old = find("notificationSettings", "driverId", sent.getAsJsonObject().get("driverId"));
                if (old != null) {
                    stored.set(where("notificationSettings").indexOf(old), sent);
                } else {
                    stored.add(sent);
                }
            }
            return obj("notificationSettings", stored);
        });
        on("GET", v + "/trips/(\\d+)", c -> {
            JsonObject trip = find("trips", "vehicleId", vehicle(c).get("id"), "tripId", c.g(2));
            return trip == null ? obj("status", msg("Unknown trip " + c.g(2))) : obj("status", ok(), "trip", tripOut(trip, metric(c)));
        });
        on("GET", v + "/trips/(\\d+)/events", c -> {
            JsonArray events = new JsonArray();
            for (JsonElement e : need("trips", "vehicleId", vehicle(c).get("id"), "tripId", c.g(2)).getAsJsonArray("events")) {
                JsonObject event = e.getAsJsonObject();
                events.add(obj("type", event.get("type"), "time", event.get("time"), "address", nearest(event)));
            }
            return obj("alertsSpec", obj("events", events));
        });
        on("PUT", v + "/trips/(\\d+)/mine", c -> {
            JsonObject trip = need("trips", "vehicleId", vehicle(c).get("id"), "tripId", c.g(2));
            trip.addProperty("notMine", bool(c.json().getAsJsonObject(), "notMine"));
            return tripOut(trip, metric(c));
        });
        on("PUT", v + "/trips/(\\d+)/tag", c -> {
            JsonObject trip = find("trips", "vehicleId", vehicle(c).get("id"), "tripId", c.g(2));
            JsonElement tag = c.json().getAsJsonObject().get("tagId");
            if (trip == null || find("tags", "id", tag) == null) {
                return obj("status", trip == null ? "unknown trip" : "unknown tag");
            }
            trip.add("tagId", tag);
            return obj("status", "success");
        });
        on("GET", v + "/trip", c -> {
            JsonObject last = null;
            for (JsonObject trip : where("trips", "vehicleId", vehicle(c).get("id"))) {
                if (last == null || str(trip, "startTime").compareTo(str(last, "startTime")) > 0) {
                    last = trip;
                }
            }
            if (last == null) {
                throw new HttpError(404, "No trip for vehicle " + c.g(1));
            }
            return obj("tripId", last.get("tripId"));
        });
        on("GET", v + "/speed-monitor", c -> {
            JsonObject state = find("speedMonitors", "vehicleId", vehicle(c).get("id"));
            return obj("state", state != null ? state : obj("enabled", false));
        });
        on("GET", "/trips", c -> obj("status", "success", "trips", map(trips(c), trip -> tripOut(trip, metric(c)))));
        on("GET", "/trips/categories", c -> {
            // the user's trips started in [from, to] (yyyy-MM-dd, GMT; empty = open), by tag: count and km
            Map<String, double[]> byTag = new LinkedHashMap<>();
            for (JsonObject trip : trips(c)) {
                String day = str(trip, "startTime").substring(0, 10);
                if ((c.q("from").isEmpty() || day.compareTo(c.q("from")) >= 0) && (c.q("to").isEmpty() || day.compareTo(c.q("to")) <= 0)) {
                    double[] sums = byTag.computeIfAbsent(tagId(trip), k -> new double[2]);
                    sums[0]++;
                    sums[1] += tripOut(trip, true).get("distance").getAsDouble();
                }
            }
            List<JsonObject> states = new ArrayList<>();
            byTag.forEach((tag, sums) -> states.add(obj("tagId", Integer.parseInt(tag), "tripCount", (int) sums[0], "distance", Math.round(sums[1]))));
            return obj("categoriesStates", states);
        });
        on("GET", "/tags", c -> obj("tags", all("tags")));
        on("GET", "/feedback-options", c -> obj("options", all("feedbackOptions")));
        on("GET", "/help", c -> data.get("help").getAsString());
        on("POST", "/logs", c -> {
            all("logs").add(obj("userId", c.user(), "bytes", c.body.length, "receivedAt", Instant.now().toString()));
            return "received " + c.body.length + " bytes";
        });
    }

    private void on(String method, String path, Function<Call, Object> handler) {
        routes.add(new Route(method, path, handler));
    }

    private void exchange(HttpExchange exchange) throws IOException {
        int code = 200;
        Object result;
        try {
            result = dispatch(exchange);
        } catch (HttpError e) {
            code = e.code;
            result = e.getMessage();
        } catch (RuntimeException e) {
            code = 400;
            result = String.valueOf(e);
        }
        byte[] out = (result instanceof String ? (String) result : GSON.toJson(result)).getBytes(StandardCharsets.UTF_8);
        boolean text = result instanceof String;
        exchange.getResponseHeaders().set("Content-Type", text ? (((String) result).startsWith("<") ? "text/html" : "text/plain") + "; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private synchronized Object dispatch(HttpExchange exchange) throws IOException {
        Call c = new Call();
        c.body = read(exchange.getRequestBody());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        c.account = auth == null ? null : find("accounts", "authKey", auth);
        if (c.account == null) {
            throw new HttpError(401, "Unknown credential");
        }
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            c.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        boolean known = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(exchange.getRequestURI().getPath());
            if (m.matches()) {
                known = true;
                if (route.method.equals(exchange.getRequestMethod())) {
                    c.m = m;
                    return route.handler.apply(c);
                }
            }
        }
        throw new HttpError(known ? 405 : 404, "No route");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    // ---- the store: arrays of JSON objects by kind

    private JsonArray all(String kind) {
        if (!data.has(kind)) {
            data.add(kind, new JsonArray());
        }
        return data.getAsJsonArray(kind);
    }

    /** The objects of a kind whose fields equal the given values (field, value, field, value ...). */
    private List<JsonObject> where(String kind, Object... fieldValues) {
        List<JsonObject> found = new ArrayList<>();
        next:
        for (JsonElement e : all(kind)) {
            for (int i = 0; i < fieldValues.length; i += 2) {
                Object value = fieldValues[i + 1];
                if (!str(e.getAsJsonObject(), (String) fieldValues[i]).equals(value instanceof JsonElement ? ((JsonElement) value).getAsString() : String.valueOf(value))) {
                    continue next;
                }
            }
            found.add(e.getAsJsonObject());
        }
        return found;
    }

    private JsonObject find(String kind, Object... fieldValues) {
        List<JsonObject> found = where(kind, fieldValues);
        return found.isEmpty() ? null : found.get(0);
    }

    private JsonObject need(String kind, Object... fieldValues) {
        JsonObject found = find(kind, fieldValues);
        if (found == null) {
            throw new HttpError(404, "Unknown " + kind + " " + Arrays.toString(fieldValues));
        }
        return found;
    }

    // ---- lookups and computed answers

    /** All vehicles for managers; a driver's own for a driver. */
    private List<JsonObject> vehicles(Call c) {
        return "driver".equals(str(c.account, "role")) ? where("vehicles", "driverId", c.user()) : where("vehicles");
    }

    private JsonObject vehicle(Call c) {
        for (JsonObject vehicle : vehicles(c)) {
            if (str(vehicle, "id").equals(c.g(1))) {
                return vehicle;
            }
        }
        throw new HttpError(404, "Unknown vehicle " + c.g(1));
    }

    private List<JsonObject> trips(Call c) {
        List<JsonObject> trips = new ArrayList<>();
        for (JsonObject vehicle : vehicles(c)) {
            trips.addAll(where("trips", "vehicleId", vehicle.get("id")));
        }
        return trips;
    }

    /** The vehicle's health alerts, newest first. */
    private List<JsonObject> alerts(JsonObject vehicle) {
        List<JsonObject> alerts = where("healthAlerts", "vehicleId", vehicle.get("id"));
        alerts.sort((a, b) -> Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong()));
        return alerts;
    }

    private JsonObject vehicleOut(JsonObject vehicle) {
        JsonObject out = vehicle.deepCopy();
        out.addProperty("alertsCount", where("healthAlerts", "vehicleId", vehicle.get("id"), "active", true).size());
        out.addProperty("hasLimits", find("limits", "vehicleId", vehicle.get("id")) != null);
        return out;
    }

    private static boolean metric(Call c) {
        return bool(c.account.getAsJsonObject("settings"), "metric");
    }

    /** The trip's tag id; an untagged trip carries the id of the tag named "Untagged". */
    private String tagId(JsonObject trip) {
        return trip.has("tagId") ? str(trip, "tagId") : str(need("tags", "name", "Untagged"), "id");
    }

    /**
     * The trip with its stats, speeding stretches and event points worked out from its route points and events;
     * distance and speeds in km and km/h when metric, else in miles and mph.
     */
    private JsonObject tripOut(JsonObject trip, boolean metric) {
        JsonObject out = trip.deepCopy(), limits = find("limits", "vehicleId", trip.get("vehicleId"));
        JsonObject speedLimit = limits != null ? limits.getAsJsonObject("constantMaxSpeed") : null;
        double limit = speedLimit != null && bool(speedLimit, "enabled") ? speedLimit.get("speed").getAsDouble() : Double.MAX_VALUE;
        JsonArray route = trip.getAsJsonArray("routePoints"), segments = new JsonArray(), segment = null, points = new JsonArray();
        double distance = 0, maxSpeed = 0;
        for (int i = 0; i < route.size(); i++) {
            JsonObject p = route.get(i).getAsJsonObject();
            double speed = p.get("speed").getAsDouble();
            maxSpeed = Math.max(maxSpeed, speed);
            if (i > 0) {
                distance += km(route.get(i - 1).getAsJsonObject(), p);
            }
            if (speed <= limit) {
                segment = null;
                continue;
            }
            if (segment == null) {
                segments.add(segment = new JsonArray());
                if (i > 0) {
                    segment.add(latLng(route.get(i - 1).getAsJsonObject()));
                }
            }
            segment.add(latLng(p));
        }
        long seconds = Duration.between(Instant.parse(str(trip, "startTime")), Instant.parse(str(trip, "stopTime"))).getSeconds();
        for (JsonElement e : trip.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject();
            String type = str(event, "type");
            String title = type.substring(0, 1) + type.substring(1).toLowerCase().replace('_', ' ');
            points.add(obj("type", type.equals("CALL_USAGE") ? "PHONE_USAGE" : type, "tripId", trip.get("tripId"), "latitude", event.get("latitude"),
                    "longitude", event.get("longitude"), "title", title));
        }
        double unit = metric ? 1 : 0.621371;
        out.add("id", trip.get("tripId"));
        out.addProperty("tagId", Integer.parseInt(tagId(trip)));
        out.addProperty("distance", Math.round(distance * unit * 100) / 100.0);
        out.addProperty("durationSeconds", seconds);
        out.addProperty("maxSpeed", Math.round(maxSpeed * unit * 10) / 10.0);
        out.addProperty("averageSpeed", seconds > 0 ? Math.round(distance * unit * 36000 / seconds) / 10.0 : 0);
        out.addProperty("eventCount", points.size());
        out.add("points", points);
        out.add("speedingSegments", segments);
        return out;
    }

    /** The user with the form's name (first word the first name, the rest the last) and phone. */
    private static JsonObject named(JsonObject user, JsonObject form) {
        String[] name = str(form, "name").trim().split(" ", 2);
        user.addProperty("firstName", name[0]);
        user.addProperty("lastName", name.length > 1 ? name[1] : "");
        user.addProperty("phone", str(form, "phone"));
        return user;
    }

    private JsonObject schedule(JsonElement driverId) {
        JsonObject schedule = find("tracking", "driverId", driverId);
        if (schedule == null) {
            all("tracking").add(schedule = obj("driverId", driverId, "mode", "always_on", "enabled", false));
        }
        return schedule;
    }

    private static JsonObject settingsOut(JsonObject settings) {
        return obj("status", obj("errorMessage", ""), "data", obj("settings", settings));
    }

    /** Address of the known place nearest to the object's latitude/longitude. */
    private String nearest(JsonObject at) {
        return nearest(at.get("latitude").getAsDouble(), at.get("longitude").getAsDouble());
    }

    private String nearest(double lat, double lng) {
        JsonObject here = obj("latitude", lat, "longitude", lng), best = null;
        for (JsonObject place : where("places")) {
            if (best == null || km(here, place) < km(here, best)) {
                best = place;
            }
        }
        return best == null ? "" : str(best, "address");
    }

    // ---- JSON helpers

    private static double km(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("latitude").getAsDouble()), lat2 = Math.toRadians(b.get("latitude").getAsDouble());
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.get("longitude").getAsDouble() - a.get("longitude").getAsDouble());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static JsonObject latLng(JsonObject p) {
        return obj("latitude", p.get("latitude"), "longitude", p.get("longitude"));
    }

    /** A date sent by the app (Gson's default form) or stored (ISO 8601) as ISO 8601 to the second; null for none. */
    private static String iso(JsonElement date) {
        Date parsed = date == null || date.isJsonNull() ? null : GSON.fromJson(date, Date.class);
        return parsed == null ? null : parsed.toInstant().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static String camel(String snake) {
        Matcher m = Pattern.compile("_([a-z])").matcher(snake);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, m.group(1).toUpperCase());
        }
        return m.appendTail(out).toString();
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean bool(JsonObject o, String field) {
        return o.has(field) && o.get(field).getAsBoolean();
    }

    private static JsonObject ok() {
        return msg("");
    }

    private static JsonObject msg(String message) {
        return obj("message", message);
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            o.add((String) keyValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return o;
    }

    private static List<JsonObject> map(List<JsonObject> items, Function<JsonObject, JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        items.forEach(item -> out.add(f.apply(item)));
        return out;
    }
}
