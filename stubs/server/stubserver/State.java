// Replacement for the app's backend (not served here): the in-memory users, sessions and notifications behind BackendServer.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The in-memory data: users, sessions, notifications. Callers hold the BackendServer lock. */
final class State {

    static final class User {
        final String id;
        String name;
        String surname;
        final String email;
        String password;
        final String locale;
        boolean verified;
        String verificationCode;
        boolean resetRequested;
        String provider;
        boolean agreedToNotifications;
        boolean agreedToNews;
        final List<String> appTokens = new ArrayList<>();
        /** The device's push token, from the app's push service. */
        String notificationToken;
        /** The rest of the profile, as the app reads it: dob, phone, city, street, postalCode, country, drivingLicence. */
        JsonObject profile = new JsonObject();

        User(String id, String name, String surname, String email, String password, String locale, boolean verified) {
            this.id = id;
            this.name = name;
            this.surname = surname;
            this.email = email;
            this.password = password;
            this.locale = locale;
            this.verified = verified;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByEmail = new HashMap<>();
    /** jwtToken -> user. */
    final Map<String, User> sessions = new HashMap<>();
    /** userId -> that user's notifications, as seeded JSON objects ("id", "title", "body", "read", ...). */
    private final Map<String, List<JsonObject>> notifications = new HashMap<>();
    /** The whole seed, for later additions (offers, stations, trips, alerts). */
    final JsonObject seed;

    State(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : array(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            User user = addUser(u.get("id").getAsString(), text(u, "name"), text(u, "surname"), text(u, "email"),
                    text(u, "password"), u.has("locale") ? text(u, "locale") : "en",
                    u.has("verified") && u.get("verified").getAsBoolean());
            if (u.has("verificationCode") && !user.verified) user.verificationCode = text(u, "verificationCode");
            if (u.has("profile")) user.profile = u.getAsJsonObject("profile").deepCopy();
            user.agreedToNotifications = u.has("agreedToNotifications") && u.get("agreedToNotifications").getAsBoolean();
            user.agreedToNews = u.has("agreedToNews") && u.get("agreedToNews").getAsBoolean();
        }
        for (JsonElement e : array(seed, "notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            String userId = text(n, "userId");
            n.remove("userId");
            if (!n.has("read")) n.addProperty("read", false);
            notifications.computeIfAbsent(userId, k -> new ArrayList<>()).add(n);
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String text(JsonObject o, String key) {
        if (!o.has(key) || o.get(key).isJsonNull()) throw new IllegalArgumentException("seed entry lacks \"" + key + "\": " + o);
        return o.get(key).getAsString();
    }

    User addUser(String id, String name, String surname, String email, String password, String locale, boolean verified) {
        User user = new User(id, name, surname, email, password, locale, verified);
        usersByEmail.put(email.toLowerCase(Locale.ROOT), user);
        return user;
    }

    /** Deletes [user] with its sessions and notifications. */
    JsonObject removeUser(User user) {
        usersByEmail.remove(user.email.toLowerCase(Locale.ROOT));
        sessions.values().removeIf(u -> u == user);
        notifications.remove(user.id);
        return new JsonObject();
    }

    User byEmail(String email) {
        return email == null ? null : usersByEmail.get(email.trim().toLowerCase(Locale.ROOT));
    }

    User byCode(String code) {
        for (User u : usersByEmail.values()) if (code.equals(u.verificationCode)) return u;
        return null;
    }

    /** A fresh 6-digit code no pending user holds. */
    String newCode() {
        String code;
        do {
            code = String.format("%06d", random.nextInt(1_000_000));
        } while (byCode(code) != null);
        return code;
    }

    List<JsonObject> notificationsOf(User user) {
        return notifications.getOrDefault(user.id, List.of());
    }
}
