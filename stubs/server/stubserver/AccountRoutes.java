// Replacement for the app's backend (not served here): the account endpoints of BackendServer (the signed-in user's profile).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

/** The signed-in user's own data. Callers hold the BackendServer lock. */
final class AccountRoutes {

    private final BackendServer server;
    private final State state;

    AccountRoutes(BackendServer server, State state) {
        this.server = server;
        this.state = state;
    }

    JsonElement route(String method, String path, HttpExchange ex) {
        State.User user = server.auth(ex);
        switch (path) {
            case "users/me":
                BackendServer.get(method);
                return profile(user);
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
        return o;
    }
}
