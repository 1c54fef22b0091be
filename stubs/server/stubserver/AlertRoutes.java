// Replacement for the app's backend (not served here): the route alerts and new-trip notifications of BackendServer.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The signed-in user's route alerts (list, create, update, delete) and new-trip notifications. Callers hold the BackendServer lock. */
final class AlertRoutes {

    private final State state;
    /** userId -> that user's alerts as stored: id, fromId, fromName, toId, toName, notifyViaEmail, startDateMs, endDateMs. */
    private final Map<String, List<JsonObject>> alerts = new HashMap<>();

    AlertRoutes(State state) {
        this.state = state;
        if (!state.seed.has("alerts")) return;
        for (JsonElement e : state.seed.getAsJsonArray("alerts")) {
            JsonObject alert = e.getAsJsonObject().deepCopy();
            alerts.computeIfAbsent(alert.remove("userId").getAsString(), k -> new ArrayList<>()).add(alert);
        }
    }

    JsonElement route(String method, String path, State.User user, HttpExchange ex) throws IOException {
        if (path.equals("notifications")) {
            BackendServer.get(method);
            return notifications(user);
        }
        List<JsonObject> mine = alerts.computeIfAbsent(user.id, k -> new ArrayList<>());
        if (path.equals("alerts")) {
            if (method.equals("POST")) return answer(create(mine, BackendServer.readBody(ex)));
            BackendServer.get(method);
            JsonArray list = new JsonArray();
            for (JsonObject alert : mine) list.add(answer(alert));
            return list;
        }
        String id = path.substring("alerts/".length());
        JsonObject alert = mine.stream().filter(a -> a.get("id").getAsString().equals(id)).findFirst()
                .orElseThrow(() -> new BackendServer.ApiError(404, "no alert " + id));
        switch (method) {
            case "PUT":
                alert.addProperty("notifyViaEmail", BackendServer.bool(BackendServer.readBody(ex), "notifyViaEmail"));
                return answer(alert);
            case "DELETE":
                mine.remove(alert);
                return new JsonObject();
            default:
                throw new BackendServer.ApiError(405, "method not allowed: " + method);
        }
    }

    /** An alert needs a departure or a destination. */
    private static JsonObject create(List<JsonObject> mine, JsonObject body) {
        if (BackendServer.blank(BackendServer.str(body, "fromName")) && BackendServer.blank(BackendServer.str(body, "toName")))
            throw new BackendServer.ApiError(400, "an alert needs a departure or a destination");
        JsonObject alert = new JsonObject();
        alert.addProperty("id", "alert-" + UUID.randomUUID());
        for (String key : new String[]{"fromId", "fromName", "toId", "toName", "startDateMs", "endDateMs"})
            if (body.has(key)) alert.add(key, body.get(key));
        alert.addProperty("notifyViaEmail", BackendServer.bool(body, "notifyViaEmail"));
        mine.add(alert);
        return alert;
    }

    /** The alert as the app's Alert reads it: its route is an offer from the departure to the destination. */
    private static JsonObject answer(JsonObject alert) {
        JsonObject offer = new JsonObject();
        offer.add("fromName", alert.get("fromName"));
        offer.add("toName", alert.get("toName"));
        offer.add("fromThing", alert.get("fromId"));
        offer.add("toThing", alert.get("toId"));
        offer.addProperty("locale", "");
        offer.addProperty("url", "");
        JsonObject o = new JsonObject();
        o.add("id", alert.get("id"));
        o.add("offer", offer);
        o.add("notifyViaEmail", alert.get("notifyViaEmail"));
        o.add("startDateMs", alert.get("startDateMs"));
        o.add("endDateMs", alert.get("endDateMs"));
        return o;
    }

    /**
     * The user's new trips: a route ("from - to") with one trip is unique, a route with more is a group under
     * that name. Listing them reads them, which the unread count then leaves out.
     */
    private JsonObject notifications(State.User user) {
        Map<String, JsonArray> byRoute = new LinkedHashMap<>();
        for (JsonObject n : state.notificationsOf(user)) {
            byRoute.computeIfAbsent(BackendServer.str(n, "fromName") + " - " + BackendServer.str(n, "toName"), k -> new JsonArray())
                    .add(n.deepCopy());
            n.addProperty("read", true);
        }
        JsonArray unique = new JsonArray();
        JsonObject grouped = new JsonObject();
        byRoute.forEach((name, trips) -> {
            if (trips.size() == 1) unique.addAll(trips);
            else grouped.add(name, trips);
        });
        JsonObject o = new JsonObject();
        o.add("offersUnique", unique);
        o.add("offerlistGroupedbyName", grouped);
        return o;
    }
}
