/*
 * Stand-in for the identity HTTPS API (the sign-in / device / robot service that
 * cn.cyranex.ui.IdentityApiClient talks to), which cannot be had here. It is a MockWebServer on
 * 127.0.0.1 serving HTTPS under /identity with a certificate signed by a local root CA;
 * trustInJvm() makes the run's JVM trust that root (trust store file + system properties + the
 * default HTTPS socket factory), so the app's platform-trust client connects with every check on.
 * It keeps users, sessions, devices, robots and one-time codes and follows the contract
 * (IdentityDefinition.JSON): exact success statuses, no extra keys, lowercase usernames, token
 * shapes, TTLs (session 86400 s, binding 600 s, robot code 900 s), online window 90 s, heartbeat
 * write interval 15 s, per-IP limits per 900 s (it only listens on 127.0.0.1, so every caller
 * shares one IP) and 100 devices/robots per user. Error replies carry no body.
 * Use: start(), baseUrl() for the app's API setting, mintRobotCode(...) for the console side,
 * calls() for what the app sent, shiftClock(ms) to move the server's clock.
 */
package cn.cyranex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class IdentityApiStandIn {
    private static final String PREFIX = "/identity";
    private static final long SESSION_TTL = 86_400_000L, BINDING_TTL = 600_000L, ROBOT_CODE_TTL = 900_000L;
    private static final long ONLINE_WINDOW = 90_000L, HEARTBEAT_WRITE = 15_000L, RATE_WINDOW = 900_000L;
    private static final HeldCertificate ROOT = new HeldCertificate.Builder()
            .certificateAuthority(0).commonName("identity stand-in root").build();
    private static final HeldCertificate SERVER = new HeldCertificate.Builder()
            .signedBy(ROOT).commonName("127.0.0.1").addSubjectAlternativeName("127.0.0.1")
            .addSubjectAlternativeName("localhost").build();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final MockWebServer server = new MockWebServer();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JsonObject> users = new HashMap<>();          // lowercase name -> user
    private final Map<String, String> passHashes = new HashMap<>();         // user id -> salt:hash
    private final Map<String, String[]> sessions = new HashMap<>();         // nku_ -> {userId, expiresAt}
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();  // device id -> device
    private final Map<String, String> deviceOwner = new HashMap<>();        // device id -> user id
    private final Map<String, String[]> bindings = new HashMap<>();         // nkb_ -> {deviceId, expiresAt}
    private final Map<String, String> deviceTokens = new HashMap<>();       // nkd_ -> device id
    private final Map<String, JsonObject> robots = new LinkedHashMap<>();   // robot id -> robot
    private final Map<String, String> robotOwner = new HashMap<>();         // robot id -> user id
    private final Map<String, String[]> robotCodes = new HashMap<>();       // nkr_ -> {robotId, expiresAt}
    private final Map<String, List<Long>> rates = new HashMap<>();
    private volatile long clockOffset;

    /** Writes a PKCS12 trust store holding the stand-in's root and makes it the JVM's default trust. */
    public static void trustInJvm(File dir) throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("cyranex-identity-root", ROOT.certificate());
        File file = new File(dir, "identity-truststore.p12");
        try (OutputStream out = new FileOutputStream(file)) { trust.store(out, "changeit".toCharArray()); }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // The JVM caches its default SSL context on first use, so the same store is also installed
        // as the default for HttpsURLConnection.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    public void start() throws IOException {
        HandshakeCertificates certificates = new HandshakeCertificates.Builder()
                .heldCertificate(SERVER, ROOT.certificate()).build();
        server.useHttps(certificates.sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public void shutdown() throws IOException { server.shutdown(); }

    /** The HTTPS API base to configure in the app. */
    public String baseUrl() { return "https://127.0.0.1:" + server.getPort() + PREFIX; }

    /** "METHOD /path status" of every request served, in order. */
    public List<String> calls() { synchronized (calls) { return new ArrayList<>(calls); } }

    /** Moves the server's clock (timestamps it issues and checks) by the given milliseconds. */
    public void shiftClock(long millis) { clockOffset = millis; }

    /**
     * The console side: signs in as the given user, creates the robot and asks for
     * a one-time authorization code, all over the stand-in's own HTTPS routes.
     */
    public String mintRobotCode(String username, String passphrase, String robotId) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(
                        new HandshakeCertificates.Builder().addTrustedCertificate(ROOT.certificate()).build().sslSocketFactory(),
                        new HandshakeCertificates.Builder().addTrustedCertificate(ROOT.certificate()).build().trustManager())
                .build();
        JsonObject login = new JsonObject();
        login.addProperty("username", username);
        login.addProperty("passphrase", passphrase);
        String token = console(client, "/auth/login", null, login, 200).get("accessToken").getAsString();
        JsonObject create = new JsonObject();
        create.addProperty("robotId", robotId);
        create.addProperty("name", robotId);
        String id = console(client, "/robots", token, create, 201).get("id").getAsString();
        return console(client, "/robots/" + id + "/authorization", token, null, 200)
                .get("authorizationToken").getAsString();
    }

    private JsonObject console(OkHttpClient client, String path, String token, JsonObject body, int expected)
            throws IOException {
        Request.Builder request = new Request.Builder().url(baseUrl() + path).post(RequestBody.create(
                body == null ? "" : body.toString(), body == null ? null : MediaType.get("application/json")));
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (Response response = client.newCall(request.build()).execute()) {
            if (response.code() != expected) throw new IOException("Console call " + path + " got " + response.code());
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private long now() { return System.currentTimeMillis() + clockOffset; }

    private synchronized MockResponse handle(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        MockResponse response = route(request.getMethod(),
                path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "", request);
        calls.add(request.getMethod() + " " + path.substring(Math.min(path.length(), PREFIX.length()))
                + " " + response.getStatus().split(" ")[1]);
        return response;
    }

    private MockResponse route(String method, String path, RecordedRequest request) {
        String[] parts = path.split("/");
        JsonObject body;
        try {
            String text = request.getBody().readUtf8();
            body = text.isEmpty() ? null : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException badJson) {
            return error(400);
        }
        String bearer = bearer(request);
        String key = method + " " + path;
        if (key.equals("POST /auth/register")) return register(body);
        if (key.equals("POST /auth/login")) return login(body);
        if (key.equals("POST /devices/claim")) return claim(body);
        if (key.equals("POST /device/heartbeat")) return heartbeat(bearer);
        if (key.equals("POST /robots/claim")) return claimRobot(bearer, body);
        String userId = user(bearer);
        boolean known = key.matches("^(GET /auth/me|POST /auth/logout|POST /devices|GET /devices|POST /robots|GET /robots"
                + "|POST /devices/[^/]+/revoke|POST /robots/[^/]+/authorization)$");
        if (!known) return error(404);
        if (userId == null) return error(401);
        if (key.equals("GET /auth/me")) return json(200, userById(userId));
        if (key.equals("POST /auth/logout")) {
            sessions.remove(bearer);
            return new MockResponse().setResponseCode(204);
        }
        if (key.equals("POST /devices")) return createDevice(userId, body);
        if (key.equals("GET /devices")) {
            JsonArray list = new JsonArray();
            for (String id : devices.keySet()) if (userId.equals(deviceOwner.get(id))) list.add(device(id));
            JsonObject out = new JsonObject();
            out.add("devices", list);
            return json(200, out);
        }
        if (key.equals("POST /robots")) return createRobot(userId, body);
        if (key.equals("GET /robots")) {
            JsonArray list = new JsonArray();
            for (String id : robots.keySet()) if (userId.equals(robotOwner.get(id))) list.add(robots.get(id));
            JsonObject out = new JsonObject();
            out.add("robots", list);
            return json(200, out);
        }
        String id = parts[2];
        if (parts[1].equals("devices")) {
            if (!userId.equals(deviceOwner.get(id))) return error(404);
            JsonObject device = devices.get(id);
            if (device.get("revokedAt").isJsonNull()) device.addProperty("revokedAt", time(now()));
            deviceTokens.values().removeIf(id::equals);
            bindings.values().removeIf(binding -> binding[0].equals(id));
            return json(200, device(id));
        }
        if (!userId.equals(robotOwner.get(id))) return error(404);
        robotCodes.values().removeIf(code -> code[0].equals(id));
        String code = token("nkr_");
        long expires = now() + ROBOT_CODE_TTL;
        robotCodes.put(code, new String[]{id, Long.toString(expires)});
        JsonObject out = new JsonObject();
        out.add("robot", robots.get(id));
        out.addProperty("authorizationToken", code);
        out.addProperty("expiresAt", time(expires));
        return json(200, out);
    }

    private MockResponse register(JsonObject body) {
        if (!withinLimit("register", 10)) return error(429);
        if (!credentialsValid(body)) return error(422);
        String name = body.get("username").getAsString().toLowerCase();
        if (users.containsKey(name)) return error(409);
        JsonObject user = new JsonObject();
        user.addProperty("id", UUID.randomUUID().toString());
        user.addProperty("username", name);
        user.addProperty("createdAt", time(now()));
        users.put(name, user);
        String salt = token("");
        passHashes.put(user.get("id").getAsString(), salt + ":" + hash(salt, body.get("passphrase").getAsString()));
        return json(201, user);
    }

    private MockResponse login(JsonObject body) {
        if (!withinLimit("login", 30)) return error(429);
        if (!credentialsValid(body)) return error(422);
        JsonObject user = users.get(body.get("username").getAsString().toLowerCase());
        if (user == null) return error(401);
        String[] stored = passHashes.get(user.get("id").getAsString()).split(":");
        if (!MessageDigest.isEqual(stored[1].getBytes(StandardCharsets.UTF_8),
                hash(stored[0], body.get("passphrase").getAsString()).getBytes(StandardCharsets.UTF_8)))
            return error(401);
        String token = token("nku_");
        long expires = now() + SESSION_TTL;
        sessions.put(token, new String[]{user.get("id").getAsString(), Long.toString(expires)});
        JsonObject out = new JsonObject();
        out.addProperty("accessToken", token);
        out.addProperty("tokenType", "Bearer");
        out.addProperty("expiresAt", time(expires));
        out.add("user", user);
        return json(200, out);
    }

    private MockResponse createDevice(String userId, JsonObject body) {
        if (!keys(body, "name") || !text(body.get("name"), 1, 64, "\\S")) return error(422);
        if (Collections.frequency(deviceOwner.values(), userId) >= 100) return error(409);
        JsonObject device = new JsonObject();
        String id = UUID.randomUUID().toString();
        device.addProperty("id", id);
        device.addProperty("name", body.get("name").getAsString());
        device.addProperty("status", "pending_binding");
        device.addProperty("createdAt", time(now()));
        device.add("boundAt", JsonNull.INSTANCE);
        device.add("lastSeenAt", JsonNull.INSTANCE);
        device.add("revokedAt", JsonNull.INSTANCE);
        devices.put(id, device);
        deviceOwner.put(id, userId);
        String binding = token("nkb_");
        long expires = now() + BINDING_TTL;
        bindings.put(binding, new String[]{id, Long.toString(expires)});
        JsonObject out = new JsonObject();
        out.add("device", device(id));
        out.addProperty("bindingToken", binding);
        out.addProperty("bindingExpiresAt", time(expires));
        return json(201, out);
    }

    private MockResponse claim(JsonObject body) {
        if (!withinLimit("claim", 30)) return error(429);
        if (!keys(body, "bindingToken") || !text(body.get("bindingToken"), 47, 47, "^nkb_[A-Za-z0-9_-]{43}$"))
            return error(422);
        String[] binding = bindings.remove(body.get("bindingToken").getAsString());
        if (binding == null || Long.parseLong(binding[1]) <= now()) return error(401);
        JsonObject device = devices.get(binding[0]);
        device.addProperty("boundAt", time(now()));
        String token = token("nkd_");
        deviceTokens.put(token, binding[0]);
        JsonObject out = new JsonObject();
        out.add("device", device(binding[0]));
        out.addProperty("deviceAccessToken", token);
        out.addProperty("tokenType", "Bearer");
        return json(200, out);
    }

    private MockResponse heartbeat(String bearer) {
        String id = bearer == null ? null : deviceTokens.get(bearer);
        if (id == null) return error(401);
        JsonObject device = devices.get(id);
        JsonElement last = device.get("lastSeenAt");
        if (last.isJsonNull() || millis(last.getAsString()) + HEARTBEAT_WRITE <= now())
            device.addProperty("lastSeenAt", time(now()));
        return json(200, device(id));
    }

    private MockResponse createRobot(String userId, JsonObject body) {
        if (!keys(body, "robotId", "name") || !text(body.get("robotId"), 1, 64, "^[A-Za-z0-9_-]+$")
                || !text(body.get("name"), 1, 64, "\\S")) return error(422);
        if (Collections.frequency(robotOwner.values(), userId) >= 100) return error(409);
        JsonObject robot = new JsonObject();
        String id = UUID.randomUUID().toString();
        robot.addProperty("id", id);
        robot.addProperty("robotId", body.get("robotId").getAsString());
        robot.addProperty("name", body.get("name").getAsString());
        robot.addProperty("status", "pending");
        robot.add("deviceId", JsonNull.INSTANCE);
        robot.addProperty("createdAt", time(now()));
        robot.add("authorizedAt", JsonNull.INSTANCE);
        robot.add("revokedAt", JsonNull.INSTANCE);
        robots.put(id, robot);
        robotOwner.put(id, userId);
        return json(201, robot);
    }

    private MockResponse claimRobot(String bearer, JsonObject body) {
        String deviceId = bearer == null ? null : deviceTokens.get(bearer);
        if (deviceId == null) return error(401);
        if (!withinLimit("claim", 30)) return error(429);
        if (!keys(body, "authorizationToken")
                || !text(body.get("authorizationToken"), 47, 47, "^nkr_[A-Za-z0-9_-]{43}$")) return error(422);
        String code = body.get("authorizationToken").getAsString();
        String[] entry = robotCodes.get(code);
        if (entry == null || Long.parseLong(entry[1]) <= now()) return error(401);
        if (!deviceOwner.get(deviceId).equals(robotOwner.get(entry[0]))) return error(403);
        robotCodes.remove(code);
        JsonObject robot = robots.get(entry[0]);
        robot.addProperty("status", "authorized");
        robot.addProperty("deviceId", deviceId);
        robot.addProperty("authorizedAt", time(now()));
        return json(200, robot);
    }

    /** The device with its status worked out from its timestamps at this moment. */
    private JsonObject device(String id) {
        JsonObject device = devices.get(id);
        String status;
        if (!device.get("revokedAt").isJsonNull()) status = "revoked";
        else if (device.get("boundAt").isJsonNull()) status = "pending_binding";
        else if (device.get("lastSeenAt").isJsonNull()) status = "never_seen";
        else status = millis(device.get("lastSeenAt").getAsString()) + ONLINE_WINDOW >= now() ? "online" : "offline";
        device.addProperty("status", status);
        return device;
    }

    private String user(String bearer) {
        String[] session = bearer == null ? null : sessions.get(bearer);
        if (session == null) return null;
        if (Long.parseLong(session[1]) <= now()) {
            sessions.remove(bearer);
            return null;
        }
        return session[0];
    }

    private JsonObject userById(String id) {
        for (JsonObject user : users.values()) if (user.get("id").getAsString().equals(id)) return user;
        return null;
    }

    private boolean withinLimit(String kind, int limit) {
        List<Long> times = rates.computeIfAbsent(kind, k -> new ArrayList<>());
        times.removeIf(time -> time + RATE_WINDOW <= now());
        if (times.size() >= limit) return false;
        times.add(now());
        return true;
    }

    private static boolean credentialsValid(JsonObject body) {
        return keys(body, "username", "passphrase")
                && text(body.get("username"), 3, 32, "^[a-zA-Z0-9_]+$")
                && text(body.get("passphrase"), 12, 128, null);
    }

    /** The body is an object holding exactly these keys. */
    private static boolean keys(JsonObject body, String... names) {
        if (body == null) return false;
        Set<String> present = body.keySet();
        if (present.size() != names.length) return false;
        for (String name : names) if (!present.contains(name)) return false;
        return true;
    }

    /** A JSON string whose length in code points is in range and that contains the pattern. */
    private static boolean text(JsonElement value, int min, int max, String pattern) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) return false;
        String text = value.getAsString();
        int length = text.codePointCount(0, text.length());
        return length >= min && length <= max
                && (pattern == null || java.util.regex.Pattern.compile(pattern).matcher(text).find());
    }

    private static String bearer(RecordedRequest request) {
        String header = request.getHeader("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    private static String token(String prefix) {
        byte[] raw = new byte[32];
        RANDOM.nextBytes(raw);
        return prefix + Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
    }

    private static String hash(String salt, String passphrase) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(
                    digest.digest((salt + ":" + passphrase).getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String time(long millis) { return Instant.ofEpochMilli(millis).toString(); }

    private static long millis(String time) { return Instant.parse(time).toEpochMilli(); }

    private static MockResponse json(int status, JsonObject body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static MockResponse error(int status) {
        return new MockResponse().setResponseCode(status);
    }
}
