// Replacement for the app's backend (not served here): the account endpoints of BackendServer (the signed-in user's profile).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;

/** The signed-in user's own data. Callers hold the BackendServer lock. */
final class AccountRoutes {

    private final BackendServer server;
    private final State state;

    AccountRoutes(BackendServer server, State state) {
        this.server = server;
        this.state = state;
    }

    JsonElement route(String method, String path, HttpExchange ex) {
        try {
            return answer(method, path, ex);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private JsonElement answer(String method, String path, HttpExchange ex) throws IOException {
        State.User user = server.auth(ex);
        switch (path) {
            case "users/me":
                if (method.equals("PUT")) updateProfile(user, BackendServer.readBody(ex));
                else if (method.equals("DELETE")) return state.removeUser(user);
                else BackendServer.get(method);
                return profile(user);
            case "users/me/password":
                BackendServer.post(method);
                return changePassword(user, BackendServer.readBody(ex));
            case "users/me/notification-settings":
                if (method.equals("PUT")) updateSettings(user, BackendServer.readBody(ex));
                else BackendServer.get(method);
                return settings(user);
            case "users/me/benefits":
                BackendServer.get(method);
                return benefit(user);
            case "legal":
            case "contacts":
                BackendServer.get(method);
                return state.seed.has(path) ? state.seed.get(path).deepCopy() : new JsonArray();
            default:
                throw new BackendServer.ApiError(404, "no such endpoint: " + path);
        }
    }

    /** The profile as the app's UserModel reads it. */
    private JsonObject profile(State.User user) {
        JsonObject o = user.profile.deepCopy();
        o.addProperty("name", user.name);
        o.addProperty("surname", user.surname);
        o.addProperty("email", user.email);
        o.addProperty("locale", user.locale);
        o.add("notificationSettings", settings(user));
        return o;
    }

    /** Stores what My details sends; city and country come as ids of the seeded places. The email stays. */
    private void updateProfile(State.User user, JsonObject body) {
        String name = BackendServer.str(body, "name");
        String surname = BackendServer.str(body, "surname");
        if (BackendServer.blank(name) || BackendServer.blank(surname)) throw new BackendServer.ApiError(400, "name and surname are required");
        JsonObject profile = new JsonObject();
        for (String key : new String[] {"dob", "street", "postalCode", "drivingLicence"}) {
            String value = BackendServer.str(body, key);
            if (value != null) profile.addProperty(key, value);
        }
        if (body.has("phone") && body.get("phone").isJsonObject()) profile.add("phone", body.get("phone").deepCopy());
        profile.add("city", place("cities", body, "cityId"));
        profile.add("country", place("countries", body, "country"));
        if (user.profile.has("benefitsCode")) profile.add("benefitsCode", user.profile.get("benefitsCode"));
        user.name = name.trim();
        user.surname = surname.trim();
        user.profile = profile;
    }

    /** The seeded place whose id the body holds under [key], as {id, name}; null for no id. */
    private JsonElement place(String list, JsonObject body, String key) {
        String id = BackendServer.str(body, key);
        if (id == null) return JsonNull.INSTANCE;
        for (JsonElement e : state.seed.has(list) ? state.seed.getAsJsonArray(list) : new JsonArray()) {
            JsonObject place = e.getAsJsonObject();
            if (place.get("id").getAsString().equals(id)) {
                JsonObject o = new JsonObject();
                o.add("id", place.get("id"));
                o.add("name", place.get("name"));
                return o;
            }
        }
        throw new BackendServer.ApiError(400, "unknown " + key + " " + id);
    }

    /** Needs the current password; the new one has the sign-up's minimum length. */
    private JsonObject changePassword(State.User user, JsonObject body) {
        String current = BackendServer.str(body, "currentPassword");
        String next = BackendServer.str(body, "newPassword");
        if (current == null || !current.equals(user.password)) throw new BackendServer.ApiError(403, "wrong current password");
        if (next == null || next.length() < BackendServer.MIN_PASSWORD)
            throw new BackendServer.ApiError(400, "password must have at least " + BackendServer.MIN_PASSWORD + " characters");
        user.password = next;
        return new JsonObject();
    }

    /** Route alerts and news are what the user agreed to at sign-up, changed here. */
    private static JsonObject settings(State.User user) {
        JsonObject o = new JsonObject();
        o.addProperty("routeAlerts", user.agreedToNotifications);
        o.addProperty("news", user.agreedToNews);
        return o;
    }

    /** The user's invitation code (made on first ask and kept) and the text that shares it. */
    private JsonObject benefit(State.User user) {
        if (!user.profile.has("benefitsCode")) {
            user.profile.addProperty("benefitsCode", (user.name + user.surname).toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "")
                    + state.newCode().substring(0, 4));
        }
        String code = user.profile.get("benefitsCode").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("name", user.name);
        o.addProperty("surname", user.surname);
        o.addProperty("benefitsCode", code);
        o.addProperty("mailShareText", String.format(state.seed.getAsJsonObject("benefits").get("mailShareText").getAsString(), code));
        return o;
    }

    private static void updateSettings(State.User user, JsonObject body) {
        user.agreedToNotifications = BackendServer.bool(body, "routeAlerts");
        user.agreedToNews = BackendServer.bool(body, "news");
    }
}
