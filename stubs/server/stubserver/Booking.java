// Replacement for the app's backend (not served here): a booking's options, summary with vouchers, card
// payment check, the booking itself and the feedback on it, over the seeded offers and "bookingOptions".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Paths "bookings/options", "bookings/summary", "bookings/payment", "bookings" and "bookings/{id}/feedback".
 * A booking request names the offer, its pick-up ("departure") and drop-off ("destination") stations, the
 * pick-up and return times (epoch milliseconds), and the chosen insurance, fuel and products. Prices are
 * whole euros. Callers hold the BackendServer lock.
 */
final class Booking {

    private final JsonObject seed;
    private final Search search;
    private final Trips trips;
    /** Each booking made, as answered, with "userId", "request", "total", "paymentType" and "feedback" beside it. */
    final Map<Integer, JsonObject> bookings = new HashMap<>();
    /** Payment intents checked and not yet used: id -> the total paid. */
    private final Map<String, Integer> intents = new HashMap<>();
    private int nextId = 1000;

    Booking(JsonObject seed, Search search, Trips trips) {
        this.seed = seed;
        this.search = search;
        this.trips = trips;
    }

    JsonElement route(String method, String path, State.User user, HttpExchange ex) throws IOException {
        BackendServer.post(method);
        Map<String, String> query = Search.query(ex.getRequestURI().getRawQuery());
        switch (path) {
            case "bookings/options": return options(BackendServer.readBody(ex));
            case "bookings/summary": return summary(BackendServer.readBody(ex), query.get("voucher"));
            case "bookings/payment": return payment(BackendServer.readBody(ex), query.get("paymentMethodId"), query.get("voucher"));
            case "bookings": return book(user, BackendServer.readBody(ex), query);
            default:
                String[] p = path.split("/");
                if (p.length == 3 && p[2].equals("feedback")) return feedback(user, p[1], BackendServer.readBody(ex));
                throw new BackendServer.ApiError(404, "no such endpoint: " + path);
        }
    }

    private static BackendServer.ApiError bad(String message) {
        return new BackendServer.ApiError(400, message);
    }

    private JsonObject options() {
        return seed.getAsJsonObject("bookingOptions");
    }

    private static int integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) throw bad(key + " is required");
        return e.getAsInt();
    }

    private static LocalDateTime time(JsonObject request, String key) {
        JsonElement e = request.get(key);
        if (e == null || e.isJsonNull()) throw bad(key + " is required");
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(e.getAsLong()), ZoneId.systemDefault());
    }

    private static JsonObject byId(JsonArray items, int id, String what) {
        for (JsonElement e : items) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        throw bad("unknown " + what + " " + id);
    }

    /** The offer as answered to the app, checked against the request's stations and times. */
    private JsonObject offer(JsonObject request) {
        JsonObject offer = search.offer(String.valueOf(integer(request, "offer"))).getAsJsonObject();
        if (offer.getAsJsonObject("originStation").get("id").getAsInt() != integer(request, "departure"))
            throw bad("the offer does not start at station " + request.get("departure"));
        byId(offer.getAsJsonArray("stations"), integer(request, "destination"), "drop-off station of the offer");
        LocalDateTime pickup = time(request, "pickupDate");
        LocalDateTime dropOff = time(request, "returnDate");
        if (pickup.isBefore(LocalDateTime.parse(offer.get("availableStart").getAsString()))
                || dropOff.isAfter(LocalDateTime.parse(offer.get("availableEnd").getAsString())) || !dropOff.isAfter(pickup))
            throw bad("the times are outside the offer");
        return offer;
    }

    private static String euros(int amount) {
        return amount + " €";
    }

    private static JsonObject priced(JsonObject item) {
        JsonObject o = item.deepCopy();
        o.addProperty("price", euros(item.get("price").getAsInt()));
        return o;
    }

    private static JsonArray priced(JsonArray items) {
        JsonArray list = new JsonArray();
        for (JsonElement e : items) list.add(priced(e.getAsJsonObject()));
        return list;
    }

    private JsonElement options(JsonObject request) {
        JsonObject offer = offer(request);
        JsonObject options = options();
        JsonObject route = new JsonObject();
        route.add("departure", offer.get("fromName"));
        route.addProperty("destination", byId(offer.getAsJsonArray("stations"), integer(request, "destination"), "station").get("name").getAsString());
        route.add("vehicle", car(offer).get("vehicleClass"));
        route.add("price", offer.get("priceDisplay"));
        JsonObject o = new JsonObject();
        o.add("route", route);
        o.add("offer", offer.get("id"));
        o.addProperty("pickupDay", time(request, "pickupDate").toString());
        o.add("pickup", offer.get("originStation"));
        o.add("dropoff", byId(offer.getAsJsonArray("stations"), integer(request, "destination"), "station"));
        for (String key : new String[]{"insurances", "products", "insuranceProducts", "fuel"}) o.add(key, priced(options.getAsJsonArray(key)));
        o.add("note", options.get("note"));
        return o;
    }

    /** The offer's vehicle class: the name of its category among the filters. */
    private JsonObject car(JsonObject answeredOffer) {
        int category = -1;
        for (JsonElement e : seed.getAsJsonArray("offers"))
            if (e.getAsJsonObject().get("id").equals(answeredOffer.get("id"))) category = e.getAsJsonObject().get("categoryId").getAsInt();
        JsonObject car = new JsonObject();
        for (JsonElement e : seed.getAsJsonObject("filters").getAsJsonArray("categories"))
            for (JsonElement value : e.getAsJsonObject().getAsJsonArray("values"))
                if (value.getAsInt() == category) car.add("vehicleClass", e.getAsJsonObject().get("filterText"));
        return car;
    }

    private JsonObject voucher(String code) {
        if (code == null || code.isBlank()) return null;
        for (JsonElement e : seed.getAsJsonArray("vouchers"))
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code.trim())) return e.getAsJsonObject();
        throw bad("Unknown voucher code " + code.trim());
    }

    /** The booking's summary: its stations and times, the chosen options, the voucher and the total. */
    private JsonObject summary(JsonObject request, String code) {
        JsonObject offer = offer(request);
        JsonObject options = options();
        JsonObject insurance = byId(options.getAsJsonArray("insurances"), integer(request, "insurance"), "insurance");
        JsonObject fuel = byId(options.getAsJsonArray("fuel"), integer(request, "fuel"), "fuel");
        Set<Integer> chosen = new HashSet<>();
        if (request.has("products") && request.get("products").isJsonArray())
            for (JsonElement e : request.getAsJsonArray("products")) chosen.add(e.getAsInt());
        JsonArray products = new JsonArray();
        int total = offer.get("price").getAsInt() + insurance.get("price").getAsInt() + fuel.get("price").getAsInt();
        for (String key : new String[]{"insuranceProducts", "products"})
            for (JsonElement e : options.getAsJsonArray(key)) {
                JsonObject product = e.getAsJsonObject();
                boolean mandatory = product.has("mandatory") && product.get("mandatory").getAsBoolean();
                if (mandatory && !chosen.contains(product.get("id").getAsInt())) throw bad(product.get("name").getAsString() + " is required");
                if (!chosen.contains(product.get("id").getAsInt())) continue;
                products.add(priced(product));
                total += product.get("price").getAsInt();
            }
        JsonObject voucher = voucher(code);
        JsonObject o = new JsonObject();
        o.add("car", car(offer));
        o.addProperty("pickupDay", time(request, "pickupDate").toString());
        o.add("pickup", offer.get("originStation"));
        o.addProperty("dropoffDay", time(request, "returnDate").toString());
        o.add("dropoff", byId(offer.getAsJsonArray("stations"), integer(request, "destination"), "station"));
        o.add("fuel", priced(fuel));
        o.add("products", products);
        o.add("insurance", priced(insurance));
        o.add("price", offer.get("priceDisplay"));
        if (voucher != null) {
            int discount = Math.min(total, voucher.get("amount").getAsInt());
            total -= discount;
            JsonObject info = new JsonObject();
            info.add("id", voucher.get("code"));
            info.add("description", voucher.get("description"));
            info.addProperty("price", "-" + euros(discount));
            o.add("voucherInfo", info);
        }
        o.addProperty("totalAmount", euros(total));
        o.addProperty("total", total);
        JsonArray types = new JsonArray();
        types.add("STRIPE");
        types.add("COUNTER");
        o.add("paymentTypes", types);
        return o;
    }

    /** Charges a card's payment method ("pm_...") with the booking's total: a payment intent to book with. */
    private JsonElement payment(JsonObject request, String methodId, String code) {
        int total = summary(request, code).get("total").getAsInt();
        if (methodId == null || !methodId.startsWith("pm_")) throw new BackendServer.ApiError(402, "no valid payment method");
        String intent = "pi_" + UUID.randomUUID();
        intents.put(intent, total);
        JsonObject o = new JsonObject();
        o.addProperty("paymentIntentId", intent);
        o.addProperty("paymentIntentClientSecret", intent + "_secret");
        o.addProperty("requiresAction", false);
        o.addProperty("requiresCapture", false);
        return o;
    }

    /** Books for [user]: paid at the counter, or by card with a payment intent of the whole total. */
    private JsonElement book(State.User user, JsonObject request, Map<String, String> query) {
        JsonObject summary = summary(request, query.get("voucher"));
        String type = query.get("paymentType");
        if ("STRIPE".equals(type)) {
            Integer paid = intents.get(query.get("paymentIntentId"));
            if (paid == null || paid != summary.get("total").getAsInt()) throw new BackendServer.ApiError(402, "the booking is not paid");
            intents.remove(query.get("paymentIntentId"));
        } else if (!"COUNTER".equals(type)) throw bad("unknown payment type " + type);
        String now = LocalDateTime.now().withNano(0).toString();
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId++);
        o.add("offer", idOf(request.get("offer")));
        o.addProperty("buyGas", false);
        o.addProperty("dateCreated", now);
        o.addProperty("locale", user.locale);
        o.addProperty("lastUpdated", now);
        o.add("destination", idOf(request.get("destination")));
        o.add("departure", idOf(request.get("departure")));
        o.add("pickupDay", summary.get("pickupDay"));
        o.add("pickupDate", summary.get("pickupDay"));
        o.add("returnDate", summary.get("dropoffDay"));
        JsonObject kept = o.deepCopy();
        kept.addProperty("userId", user.id);
        kept.add("request", request);
        kept.add("summary", summary);
        kept.addProperty("paymentType", type);
        kept.add("feedback", new JsonArray());
        bookings.put(o.get("id").getAsInt(), kept);
        trips.add(trip(user, o.get("id").getAsInt(), offer(request), summary));
        return o;
    }

    /** The booking as the user's upcoming trip, in the trips' form. */
    private JsonObject trip(State.User user, int id, JsonObject offer, JsonObject summary) {
        JsonObject trip = new JsonObject();
        trip.addProperty("id", id);
        trip.addProperty("userId", user.id);
        trip.addProperty("brandName", "Tornevio");
        trip.addProperty("roadDescription", offer.get("distance").getAsString() + " km · " + offer.get("amountOfTime").getAsString());
        trip.add("pickupDay", summary.get("pickupDay"));
        trip.add("pickupDate", summary.get("pickupDay"));
        trip.add("pickup", summary.get("pickup"));
        trip.add("dropoffDay", summary.get("dropoffDay"));
        trip.add("dropoff", summary.get("dropoff"));
        JsonObject vehicle = new JsonObject();
        vehicle.add("id", offer.get("id"));
        vehicle.add("vehicleModel", summary.getAsJsonObject("car").get("vehicleClass"));
        trip.add("vehicle", vehicle);
        trip.addProperty("status", "UPCOMING");
        trip.add("insurances", summary.get("insurance"));
        trip.add("products", summary.get("products"));
        trip.add("fuel", summary.get("fuel"));
        trip.add("note", options().get("note"));
        trip.add("offerType", offer.get("offerType"));
        trip.addProperty("refKey", "TRN-" + id);
        trip.add("price", summary.get("price"));
        trip.add("totalAmount", summary.get("totalAmount"));
        JsonObject deductible = options().getAsJsonObject("deductible").deepCopy();
        deductible.addProperty("subtitle", "Your deductible is " + summary.getAsJsonObject("insurance").get("deductible").getAsString());
        trip.add("deductible", deductible);
        JsonObject car = summary.getAsJsonObject("car").deepCopy();
        car.add("availableStart", offer.get("availableStart"));
        car.add("availableEnd", offer.get("availableEnd"));
        trip.add("car", car);
        JsonArray vouchers = new JsonArray();
        if (summary.has("voucherInfo")) vouchers.add(summary.get("voucherInfo"));
        trip.add("vouchers", vouchers);
        return trip;
    }

    private static JsonObject idOf(JsonElement id) {
        JsonObject o = new JsonObject();
        o.add("id", id);
        return o;
    }

    /** A like ("positive") or a text on one of [user]'s bookings. */
    private JsonElement feedback(State.User user, String id, JsonObject body) {
        JsonObject booking = null;
        try {
            booking = bookings.get(Integer.parseInt(id));
        } catch (NumberFormatException ignored) {
        }
        if (booking == null || !booking.get("userId").getAsString().equals(user.id)) throw new BackendServer.ApiError(404, "no booking " + id);
        boolean positive = BackendServer.bool(body, "positive");
        String text = BackendServer.str(body, "text");
        if (!positive && BackendServer.blank(text)) throw bad("feedback text is required");
        booking.getAsJsonArray("feedback").add(positive ? "like" : text.trim());
        return new JsonObject();
    }

    /** The feedback given on each of the user's bookings, in order. */
    List<String> feedbackOf(String userId) {
        List<String> all = new ArrayList<>();
        for (JsonObject b : bookings.values())
            if (b.get("userId").getAsString().equals(userId)) for (JsonElement e : b.getAsJsonArray("feedback")) all.add(e.getAsString());
        return all;
    }
}
