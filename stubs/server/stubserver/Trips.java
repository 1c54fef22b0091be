// Replacement for the app's backend (not served here): the users' trips behind BackendServer, with their
// cancellation, feedback, documentation steps (tokens and marks), invoice copies and info.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The trips, as the app's TripModel JSON plus what the server keeps beside it: "userId" (the owner),
 * "price", "totalAmount", "deductible", "car" and "vouchers". A seeded trip's "pickup" and "dropoff" name
 * a station by its "id" and are filled in from it. Callers hold the BackendServer lock.
 */
final class Trips {

    private static final String[] STEPS = {"pickupDocumentationComplete", "dropoffDocumentationComplete"};

    private final Map<Integer, JsonObject> byId = new LinkedHashMap<>();
    /** "tripId/step" -> the token handed out for that documentation step. */
    private final Map<String, String> tokens = new HashMap<>();
    final Map<Integer, List<String>> feedback = new HashMap<>();
    /** Each invoice copy sent, as "tripId email". */
    final List<String> invoiceCopies = new ArrayList<>();

    Trips(JsonObject seed, Search search) {
        if (seed.has("trips")) for (JsonElement e : seed.getAsJsonArray("trips")) {
            JsonObject trip = e.getAsJsonObject().deepCopy();
            for (String key : new String[]{"pickup", "dropoff"}) trip.add(key, search.station(trip.getAsJsonObject(key).get("id").getAsInt()));
            add(trip);
        }
    }

    /** Adds a trip; its "userId" names the user it belongs to. */
    void add(JsonObject trip) {
        byId.put(trip.get("id").getAsInt(), trip);
    }

    String status(int id) {
        JsonObject trip = byId.get(id);
        return trip == null ? null : trip.get("status").getAsString();
    }

    /** Paths "trips" and "trips/{id}/...", for [user]. */
    JsonElement route(String method, String path, State.User user, HttpExchange ex) throws IOException {
        String[] p = path.split("/");
        if (p.length == 1) {
            expect(method, "GET");
            return list(user);
        }
        JsonObject trip = owned(user, p[1]);
        String call = p.length == 5 && p[2].equals("documentation") ? "documentation/" + p[4] : p.length == 3 ? p[2] : "";
        switch (call) {
            case "cancel": expect(method, "POST"); return cancel(trip);
            case "feedback": expect(method, "POST"); return feedback(trip, body(ex));
            case "documentation": expect(method, "GET"); return documentation(trip);
            case "documentation/token": expect(method, "POST"); return token(trip, step(p[3]));
            case "documentation/done": expect(method, "POST"); return done(trip, step(p[3]));
            case "deductible": expect(method, "GET"); return trip.get("deductible");
            case "payment": expect(method, "GET"); return payment(trip);
            case "invoice-copy": expect(method, "POST"); return invoiceCopy(trip, user);
            case "vehicle": expect(method, "GET"); return vehicle(trip);
            case "voucher": expect(method, "GET"); return trip.has("vouchers") ? trip.get("vouchers") : new JsonArray();
            default: throw new BackendServer.ApiError(404, "no such endpoint: " + path);
        }
    }

    private static void expect(String method, String allowed) {
        if (!method.equals(allowed)) throw new BackendServer.ApiError(405, "method not allowed: " + method);
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonElement json = text.isBlank() ? null : JsonParser.parseString(text);
            if (json == null || !json.isJsonObject()) throw new BackendServer.ApiError(400, "JSON body must be an object");
            return json.getAsJsonObject();
        }
    }

    private JsonObject owned(State.User user, String id) {
        JsonObject trip;
        try {
            trip = byId.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            trip = null;
        }
        if (trip == null || !trip.get("userId").getAsString().equals(user.id)) throw new BackendServer.ApiError(404, "no trip " + id);
        return trip;
    }

    private static int step(String step) {
        if (!step.equals("0") && !step.equals("1")) throw new BackendServer.ApiError(404, "no documentation step " + step);
        return Integer.parseInt(step);
    }

    private JsonArray list(State.User user) {
        JsonArray list = new JsonArray();
        for (JsonObject trip : byId.values()) if (trip.get("userId").getAsString().equals(user.id)) list.add(trip);
        return list;
    }

    private JsonObject cancel(JsonObject trip) {
        String status = trip.get("status").getAsString();
        if (status.equals("COMPLETED") || status.equals("CANCELED")) throw new BackendServer.ApiError(409, "the trip can no longer be cancelled");
        trip.addProperty("status", "CANCELED");
        return new JsonObject();
    }

    private JsonObject feedback(JsonObject trip, JsonObject body) {
        JsonElement text = body.get("text");
        if (text == null || !text.isJsonPrimitive() || text.getAsString().isBlank()) throw new BackendServer.ApiError(400, "feedback text is required");
        if (!trip.get("status").getAsString().equals("CANCELED")) throw new BackendServer.ApiError(409, "feedback is for cancelled trips");
        feedback.computeIfAbsent(trip.get("id").getAsInt(), k -> new ArrayList<>()).add(text.getAsString());
        return new JsonObject();
    }

    private JsonArray documentation(JsonObject trip) {
        JsonArray items = new JsonArray();
        for (int step = 0; step < STEPS.length; step++) {
            JsonObject item = new JsonObject();
            item.addProperty("documentationId", step);
            item.addProperty("isCompleted", done(trip, STEPS[step]));
            items.add(item);
        }
        return items;
    }

    private static boolean done(JsonObject trip, String key) {
        return trip.has(key) && !trip.get(key).isJsonNull();
    }

    private JsonObject token(JsonObject trip, int step) {
        if (done(trip, STEPS[step])) throw new BackendServer.ApiError(409, "documentation step already done");
        String token = UUID.randomUUID().toString();
        tokens.put(trip.get("id").getAsInt() + "/" + step, token);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return o;
    }

    private JsonObject done(JsonObject trip, int step) {
        if (tokens.remove(trip.get("id").getAsInt() + "/" + step) == null) throw new BackendServer.ApiError(409, "documentation step not started");
        trip.addProperty(STEPS[step], System.currentTimeMillis());
        return new JsonObject();
    }

    private static JsonObject payment(JsonObject trip) {
        JsonObject o = new JsonObject();
        o.add("firstSummaryValue", trip.get("price"));
        o.add("secondSummaryValue", trip.get("totalAmount"));
        return o;
    }

    private JsonObject invoiceCopy(JsonObject trip, State.User user) {
        invoiceCopies.add(trip.get("id").getAsInt() + " " + user.email);
        JsonObject o = new JsonObject();
        o.addProperty("email", user.email);
        return o;
    }

    /** The trip's car, with the trip's cities and route. */
    private static JsonObject vehicle(JsonObject trip) {
        JsonObject car = trip.getAsJsonObject("car").deepCopy();
        car.add("id", trip.getAsJsonObject("vehicle").get("id"));
        car.add("pickupCity", trip.getAsJsonObject("pickup").get("city"));
        car.add("dropOffCity", trip.getAsJsonObject("dropoff").get("city"));
        car.add("roadDescription", trip.get("roadDescription"));
        return car;
    }
}
