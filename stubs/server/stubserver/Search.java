// Replacement for the app's backend (not served here): the home search over the seeded countries, cities,
// stations, filter lists and offers (seed.json keys of those names), answering BackendServer's routes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stations carry their city's name; offers are answered with their stations, availability and price.
 * An offer's availability is seeded as days from today ("availableFromDays", "availableToDays").
 */
final class Search {

    private final JsonObject seed;
    private final LocalDate today = LocalDate.now();

    Search(JsonObject seed) {
        this.seed = seed;
    }

    private JsonArray array(String key) {
        return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
    }

    private JsonObject byId(String key, int id) {
        for (JsonElement e : array(key)) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /** The query string's parameters. */
    static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    JsonObject station(int id) {
        JsonObject station = byId("stations", id).deepCopy();
        JsonObject city = byId("cities", station.get("cityId").getAsInt());
        station.addProperty("city", city.get("name").getAsString());
        station.addProperty("cityName", city.get("name").getAsString());
        return station;
    }

    JsonElement stations() {
        JsonArray locations = new JsonArray();
        for (JsonElement e : array("stations")) locations.add(station(e.getAsJsonObject().get("id").getAsInt()));
        JsonObject o = new JsonObject();
        o.addProperty("count", locations.size());
        o.add("locations", locations);
        return o;
    }

    /** Cities (type CITY, the default) or countries (COUNTRY) whose name holds the query; none for a blank query. */
    JsonElement places(Map<String, String> params) {
        String text = params.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        boolean countries = "COUNTRY".equals(params.get("type"));
        JsonArray found = new JsonArray();
        if (text.isEmpty()) return found;
        for (JsonElement e : array(countries ? "countries" : "cities")) {
            JsonObject place = e.getAsJsonObject();
            if (!place.get("name").getAsString().toLowerCase(Locale.ROOT).contains(text)) continue;
            JsonObject ride = new JsonObject();
            ride.add("id", place.get("id"));
            ride.add("name", place.get("name"));
            ride.add("cityId", place.get("id"));
            if (place.has("latitude")) {
                ride.add("latitude", place.get("latitude"));
                ride.add("longitude", place.get("longitude"));
            }
            found.add(ride);
        }
        return found;
    }

    JsonElement filters() {
        return seed.getAsJsonObject("filters");
    }

    /** A station matches a place id that is its own or its city's. */
    private boolean matches(JsonObject station, String place) {
        return place == null || place.equals(station.get("id").getAsString()) || place.equals(station.get("cityId").getAsString());
    }

    private static Set<Integer> ids(String list) {
        Set<Integer> ids = new HashSet<>();
        if (list != null) for (String id : list.split(",")) if (!id.isBlank()) ids.add(Integer.parseInt(id.trim()));
        return ids;
    }

    private static boolean passes(Set<Integer> allowed, JsonObject offer, String key) {
        return allowed.isEmpty() || allowed.contains(offer.get(key).getAsInt());
    }

    /**
     * Offers from the place "from" to the place "to" (a station's or a city's id; either may be left out),
     * available for the whole stay from "start" to "end" (ISO dates; the end defaults to the start), whose
     * type, fuel policy and category are among the ids in "types", "fuelPolicies" and "categories".
     */
    JsonElement offers(Map<String, String> params) {
        LocalDate start = params.containsKey("start") ? LocalDate.parse(params.get("start")) : null;
        LocalDate end = params.containsKey("end") ? LocalDate.parse(params.get("end")) : start;
        Set<Integer> types = ids(params.get("types"));
        Set<Integer> fuelPolicies = ids(params.get("fuelPolicies"));
        Set<Integer> categories = ids(params.get("categories"));
        JsonArray found = new JsonArray();
        for (JsonElement e : array("offers")) {
            JsonObject offer = e.getAsJsonObject();
            if (!matches(station(offer.get("fromStation").getAsInt()), params.get("from"))) continue;
            List<JsonObject> drops = new ArrayList<>();
            for (JsonElement to : offer.getAsJsonArray("toStations")) {
                JsonObject station = station(to.getAsInt());
                if (matches(station, params.get("to"))) drops.add(station);
            }
            if (drops.isEmpty()) continue;
            LocalDate from = today.plusDays(offer.get("availableFromDays").getAsInt());
            LocalDate until = today.plusDays(offer.get("availableToDays").getAsInt());
            if (start != null && (start.isBefore(from) || end.isAfter(until) || end.isBefore(start))) continue;
            if (!passes(types, offer, "typeId") || !passes(fuelPolicies, offer, "fuelPolicyId") || !passes(categories, offer, "categoryId")) continue;
            found.add(answer(offer, drops, from, until));
        }
        return found;
    }

    /** The offer with this id, with all its drop-off stations. */
    JsonElement offer(String id) {
        for (JsonElement e : array("offers")) {
            JsonObject offer = e.getAsJsonObject();
            if (!offer.get("id").getAsString().equals(id)) continue;
            List<JsonObject> drops = new ArrayList<>();
            for (JsonElement to : offer.getAsJsonArray("toStations")) drops.add(station(to.getAsInt()));
            return answer(offer, drops, today.plusDays(offer.get("availableFromDays").getAsInt()),
                    today.plusDays(offer.get("availableToDays").getAsInt()));
        }
        throw new BackendServer.ApiError(404, "no offer " + id);
    }

    private JsonObject answer(JsonObject offer, List<JsonObject> drops, LocalDate from, LocalDate until) {
        JsonObject origin = station(offer.get("fromStation").getAsInt());
        JsonObject o = new JsonObject();
        o.add("id", offer.get("id"));
        o.add("fromName", origin.get("name"));
        o.add("toName", drops.get(0).get("name"));
        o.add("fromThing", origin.get("id"));
        o.add("toThing", drops.get(0).get("id"));
        o.add("toCity", drops.get(0).get("cityId"));
        o.addProperty("locale", "");
        o.addProperty("url", "");
        o.add("distance", offer.get("distance"));
        o.add("amountOfTime", offer.get("amountOfTime"));
        o.add("price", offer.get("price"));
        o.addProperty("priceDisplay", offer.get("price").getAsString() + " €");
        o.addProperty("priceDisplayShort", offer.get("price").getAsString() + "€");
        o.addProperty("availableStart", from.atTime(8, 0).toString());
        o.addProperty("availableEnd", until.atTime(18, 0).toString());
        o.add("offerType", offer.get("offerType"));
        o.add("originStation", origin);
        JsonArray stations = new JsonArray();
        JsonArray groups = new JsonArray();
        for (JsonObject drop : drops) {
            stations.add(drop);
            JsonObject group = new JsonObject();
            group.addProperty("startDate", from.atTime(8, 0).toString());
            group.addProperty("endDate", until.atTime(18, 0).toString());
            group.add("offer", offer.get("id"));
            group.add("toThingId", drop.get("id"));
            groups.add(group);
        }
        o.add("stations", stations);
        o.add("offerGroup", groups);
        return o;
    }
}
