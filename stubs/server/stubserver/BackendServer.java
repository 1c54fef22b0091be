// Replacement for the app's backend (not served here): a small HTTP/JSON server over in-memory state seeded from seed.json.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend. Paths are relative to {@link #baseUrl()} with no prefix.
 * Every response is JSON; errors are {@code {"message": "..."}}. Protected endpoints need
 * {@code Authorization: Bearer <jwtToken>} from a login, else 401.
 */
public class BackendServer {

    /** Default seed, relative to the project root. */
    public static final Path DEFAULT_SEED = Path.of("stubs", "server", "seed.json");

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    static final int MIN_PASSWORD = 8;

    private final State state;
    private final Trips trips;
    private final AccountRoutes account;
    private final Search search;
    private final Booking booking;
    private final AlertRoutes alerts;
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public BackendServer() {
        this(DEFAULT_SEED);
    }

    public BackendServer(Path seed) {
        try {
            state = new State(JsonParser.parseString(Files.readString(seed, StandardCharsets.UTF_8)).getAsJsonObject());
            search = new Search(state.seed);
            trips = new Trips(state.seed, search);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read seed " + seed.toAbsolutePath(), e);
        }
        account = new AccountRoutes(this, state);
        booking = new Booking(state.seed, search, trips);
        alerts = new AlertRoutes(state);
    }

    /** Binds 127.0.0.1 on a free port and returns it. */
    public int start() {
        return start(0);
    }

    /** Binds 127.0.0.1 on the given port (0 = any free one) and returns the port bound. */
    public synchronized int start(int port) {
        if (server != null) throw new IllegalStateException("already started");
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized String baseUrl() {
        if (server == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Each handled request as "METHOD /path", in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The pending verification code for this email, or null. */
    public synchronized String verificationCode(String email) {
        State.User user = state.byEmail(email);
        return user == null ? null : user.verificationCode;
    }

    /** Whether an account exists for this email. */
    public synchronized boolean hasUser(String email) {
        return state.byEmail(email) != null;
    }

    /** The password this email signs in with, or null. */
    public synchronized String password(String email) {
        State.User user = state.byEmail(email);
        return user == null ? null : user.password;
    }

    /** Whether a password reset was requested for this email. */
    public synchronized boolean resetRequested(String email) {
        State.User user = state.byEmail(email);
        return user != null && user.resetRequested;
    }

    /** The status of trip id ("UPCOMING", "CANCELED", ...), or null. */
    public synchronized String tripStatus(int id) {
        return trips.status(id);
    }

    /** The feedback texts sent on trip id. */
    public synchronized List<String> tripFeedback(int id) {
        return new ArrayList<>(trips.feedback.getOrDefault(id, List.of()));
    }

    /** Each invoice copy sent, as "tripId email". */
    public synchronized List<String> invoiceCopies() {
        return new ArrayList<>(trips.invoiceCopies);
    }

    /** The bookings of this email's user, as the server keeps them (with "request", "summary", "paymentType"). */
    public synchronized List<JsonObject> bookings(String email) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : booking.bookings.values()) if (b.get("userId").getAsString().equals(state.byEmail(email).id)) found.add(b.deepCopy());
        return found;
    }

    /** The feedback this email's user gave on their bookings ("like" or the text), in order. */
    public synchronized List<String> bookingFeedback(String email) {
        return booking.feedbackOf(state.byEmail(email).id);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** An error answer: status code and message. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        int status = 200;
        JsonElement body;
        try {
            body = route(method, path.replaceAll("^/+|/+$", ""), exchange);
        } catch (ApiError e) {
            status = e.status;
            body = message(e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = message("server error: " + e);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String method, String path, HttpExchange ex) throws IOException {
        if (path.equals("alerts") || path.startsWith("alerts/") || path.equals("notifications"))
            return alerts.route(method, path, auth(ex), ex);
        switch (path) {
            case "auth/login": post(method); return login(readBody(ex));
            case "auth/register": post(method); return register(readBody(ex));
            case "auth/verify": post(method); return verify(readBody(ex));
            case "auth/reset-password": post(method); return resetPassword(readBody(ex));
            case "notifications/unread-count": get(method); return unreadCount(auth(ex));
            case "users/me/notification-token": return registerToken(method, auth(ex), readBody(ex));
            case "users/me":
            case "users/me/password":
            case "users/me/notification-settings":
            case "users/me/benefits":
            case "legal":
            case "contacts":
                return account.route(method, path, ex);
            case "stations": get(method); auth(ex); return search.stations();
            case "places": get(method); auth(ex); return search.places(Search.query(ex.getRequestURI().getRawQuery()));
            case "filters": get(method); auth(ex); return search.filters();
            case "offers": get(method); auth(ex); return search.offers(Search.query(ex.getRequestURI().getRawQuery()));
            default:
                if (path.equals("trips") || path.startsWith("trips/")) return trips.route(method, path, auth(ex), ex);
                if (path.startsWith("offers/")) { get(method); auth(ex); return search.offer(path.substring("offers/".length())); }
                if (path.equals("bookings") || path.startsWith("bookings/")) return booking.route(method, path, auth(ex), ex);
                throw new ApiError(404, "no such endpoint: " + path);
        }
    }

    static void post(String method) {
        if (!method.equals("POST")) throw new ApiError(405, "method not allowed: " + method);
    }

    static void get(String method) {
        if (!method.equals("GET")) throw new ApiError(405, "method not allowed: " + method);
    }

    static JsonObject readBody(HttpExchange ex) throws IOException {
        String text;
        try (InputStream in = ex.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (text.isBlank()) throw new ApiError(400, "missing JSON body");
        try {
            JsonElement json = JsonParser.parseString(text);
            if (!json.isJsonObject()) throw new ApiError(400, "JSON body must be an object");
            return json.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new ApiError(400, "malformed JSON body");
        }
    }

    State.User auth(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) throw new ApiError(401, "missing bearer token");
        State.User user = state.sessions.get(header.substring("Bearer ".length()).trim());
        if (user == null) throw new ApiError(401, "unknown token");
        return user;
    }

    static String str(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static boolean bool(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() && e.getAsBoolean();
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static String requireEmail(JsonObject body) {
        String email = str(body, "email");
        if (blank(email) || !EMAIL.matcher(email.trim()).matches()) throw new ApiError(400, "invalid email");
        return email.trim();
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    // ---------------------------------------------------------------- endpoints

    private JsonElement login(JsonObject body) {
        String email = str(body, "email");
        String password = str(body, "password");
        if (blank(email) || blank(password)) throw new ApiError(400, "email and password are required");
        State.User user = state.byEmail(email);
        if (user == null) throw new ApiError(404, "no account for " + email);
        if (!user.password.equals(password)) throw new ApiError(401, "wrong password");
        if (!user.verified) throw new ApiError(403, "account not verified");
        String jwt = UUID.randomUUID().toString();
        String appToken = UUID.randomUUID().toString();
        state.sessions.put(jwt, user);
        user.appTokens.add(appToken);
        JsonObject o = new JsonObject();
        o.addProperty("userId", user.id);
        o.addProperty("appToken", appToken);
        o.addProperty("jwtToken", jwt);
        return o;
    }

    private JsonElement register(JsonObject body) {
        String first = str(body, "firstname");
        String last = str(body, "lastname");
        String password = str(body, "password");
        if (blank(first) || blank(last)) throw new ApiError(400, "firstname and lastname are required");
        String email = requireEmail(body);
        if (password == null || password.length() < MIN_PASSWORD)
            throw new ApiError(400, "password must have at least " + MIN_PASSWORD + " characters");
        if (!bool(body, "agreedToNews")) throw new ApiError(400, "the terms must be accepted");
        if (state.byEmail(email) != null) throw new ApiError(409, "email already registered");
        State.User user = state.addUser("user-" + UUID.randomUUID(), first.trim(), last.trim(), email, password, "en", false);
        user.provider = str(body, "provider");
        user.agreedToNotifications = bool(body, "agreedToNotifications");
        user.agreedToNews = bool(body, "agreedToNews");
        user.verificationCode = state.newCode();
        JsonObject o = new JsonObject();
        o.addProperty("code", user.verificationCode);
        return o;
    }

    private JsonElement verify(JsonObject body) {
        String code = str(body, "code");
        State.User user = blank(code) ? null : state.byCode(code.trim());
        if (user == null) throw new ApiError(400, "unknown or used verification code");
        user.verified = true;
        user.verificationCode = null;
        return new JsonObject();
    }

    private JsonElement resetPassword(JsonObject body) {
        String email = requireEmail(body);
        State.User user = state.byEmail(email);
        if (user == null) throw new ApiError(404, "no account for " + email);
        user.resetRequested = true;
        return new JsonObject();
    }

    private JsonElement unreadCount(State.User user) {
        int count = 0;
        for (JsonObject n : state.notificationsOf(user)) if (!bool(n, "read")) count++;
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        return o;
    }

    /** Keeps the device's push token for the user: the one that pushes go to. */
    private JsonElement registerToken(String method, State.User user, JsonObject body) {
        if (!method.equals("PUT")) throw new ApiError(405, "method not allowed: " + method);
        String token = str(body, "notificationToken");
        if (blank(token)) throw new ApiError(400, "notificationToken is required");
        user.notificationToken = token;
        return new JsonObject();
    }

    /** The push token the server keeps for this email, or null. */
    public synchronized String notificationToken(String email) {
        State.User user = state.byEmail(email);
        return user == null ? null : user.notificationToken;
    }

    // ---------------------------------------------------------------- command line

    /** Starts on args[0] (default 8080), seed args[1] (default stubs/server/seed.json), and prints the base URL. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = args.length > 1 ? Path.of(args[1]) : DEFAULT_SEED;
        BackendServer backend = new BackendServer(seed);
        backend.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println(backend.baseUrl());
    }
}
