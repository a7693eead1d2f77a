/*
 * Client for an identity HTTP API that registers and logs in users, creates, claims, lists and
 * revokes devices, sends device heartbeats and claims robots, returning immutable value objects.
 * Each public call builds an optional JSON body and passes it through exchange, which checks the
 * route and request against IdentityContract, sets the headers and hands the bytes to a Transport.
 * It then goes through request or requestNoContent, which check status and body before the parse
 * helpers validate every field's format. A malformed reply becomes an IOException, an HTTP error
 * status becomes an ApiException, and bad caller input becomes an IllegalArgumentException. Login
 * yields the session token most calls need, while claim yields the device token that heartbeat
 * uses.
 */
package cn.cyranex.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IdentityApiClient {
    private static final int CONNECT_TIMEOUT_MS = 8000;
    private static final int READ_TIMEOUT_MS = 12000;
    /**
     * Applies to every response body read, error bodies included: 64 * 1024 is 65,536 bytes.
     */
    private static final int MAX_RESPONSE_BYTES = 64 * 1024;

    private final ApiConfig config;
    /**
     * All network I/O goes through this Transport, and the client keeps no state between calls
     * beyond config and transport.
     */
    private final Transport transport;

    public IdentityApiClient(ApiConfig config) {
        this(config, new HttpsTransport());
    }

    /**
     * Package-private so another Transport can be supplied; a null argument fails here rather than
     * on the first request.
     */
    IdentityApiClient(ApiConfig config, Transport transport) {
        if (config == null || transport == null)
            throw new IllegalArgumentException("API configuration is required.");
        this.config = config;
        this.transport = transport;
    }

    /**
     * No Authorization header is sent, and the reply body is the user object itself at top level,
     * so parseUser reads it directly.
     */
    public User register(String username, String passphrase)
            throws IOException, ApiException {
        JSONObject body = new JSONObject();
        put(body, "username", username);
        put(body, "passphrase", passphrase);
        return parseUser(
                request("POST", "/auth/register", null, body));
    }

    public Session login(String username, String passphrase)
            throws IOException, ApiException {
        JSONObject body = new JSONObject();
        put(body, "username", username);
        put(body, "passphrase", passphrase);
        JSONObject response = request(
                "POST", "/auth/login", null, body);
        // The token must be nku_ followed by exactly 43 letters, digits, underscores or hyphens,
        // with tokenType exactly "Bearer"; exchange accepts only this shape or the nkd_ form as a
        // credential, so a differently shaped token is rejected here instead of failing on the
        // next call.
        String token = requiredString(response, "accessToken");
        if (!token.matches("^nku_[A-Za-z0-9_-]{43}$")
                || !"Bearer".equals(requiredString(response, "tokenType")))
            throw new IOException("The API returned an invalid session response.");
        // expiresAt becomes epoch milliseconds through parseTimestamp, and the nested user must be
        // present and valid as well, or the whole login fails.
        long expiresAt = parseTimestamp(requiredString(response, "expiresAt"));
        User user = parseUser(requiredObject(response, "user"));
        return new Session(token, expiresAt, user);
    }

    public User me(String sessionToken) throws IOException, ApiException {
        return parseUser(request(
                "GET", "/auth/me", sessionToken, null));
    }

    /**
     * Succeeds only on 204 with an empty body; a 200 carrying JSON is treated as an unexpected
     * response, not as success.
     */
    public void logout(String sessionToken) throws IOException, ApiException {
        requestNoContent("POST", "/auth/logout", sessionToken);
    }

    public Binding createDevice(String sessionToken, String name)
            throws IOException, ApiException {
        JSONObject body = new JSONObject();
        put(body, "name", name);
        JSONObject response = request(
                "POST", "/devices", sessionToken, body);
        UserDevice device = parseDevice(requiredObject(response, "device"));
        String bindingToken = requiredString(response, "bindingToken");
        // The nkb_ binding token is never sent as a bearer credential, since exchange rejects that
        // prefix; it only travels in claim's request body.
        if (!bindingToken.matches("^nkb_[A-Za-z0-9_-]{43}$"))
            throw new IOException("The API returned an invalid binding response.");
        long expiresAt = parseTimestamp(
                requiredString(response, "bindingExpiresAt"));
        return new Binding(device, bindingToken, expiresAt);
    }

    /**
     * Sent without a session token; the reply's nkd_ device token is the credential heartbeat
     * later uses.
     */
    public Claim claim(String bindingToken) throws IOException, ApiException {
        JSONObject body = new JSONObject();
        put(body, "bindingToken", bindingToken);
        JSONObject response = request(
                "POST", "/devices/claim", null, body);
        UserDevice device = parseDevice(requiredObject(response, "device"));
        String deviceToken = requiredString(response, "deviceAccessToken");
        if (!deviceToken.matches("^nkd_[A-Za-z0-9_-]{43}$")
                || !"Bearer".equals(requiredString(response, "tokenType")))
            throw new IOException("The API returned an invalid device credential response.");
        return new Claim(device, deviceToken);
    }

    public DeviceList listDevices(String sessionToken)
            throws IOException, ApiException {
        JSONArray array = requiredArray(request(
                "GET", "/devices", sessionToken, null), "devices");
        // More than 100 entries is rejected before any entry is parsed; an empty array yields an
        // empty list.
        if (array.length() > 100)
            throw new IOException("The API returned too many devices.");

        ArrayList<UserDevice> devices = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // A single entry that is not an object, such as null or a string, fails the whole list
            // rather than being skipped.
            if (object == null)
                throw new IOException("The API returned an invalid device list.");
            devices.add(parseDevice(object));
        }
        return new DeviceList(Collections.unmodifiableList(devices));
    }

    /**
     * Takes the nkd_ device token from claim as bearer, and the reply body is the device itself.
     */
    public UserDevice heartbeat(String deviceToken)
            throws IOException, ApiException {
        return parseDevice(request(
                "POST", "/device/heartbeat", deviceToken, null));
    }

    public Robot claimRobot(String deviceToken, String authorizationToken)
            throws IOException, ApiException {
        // Checked before any request, so a malformed code never reaches the network; the device
        // token is checked separately in exchange.
        if (authorizationToken == null
                || !authorizationToken.matches("^nkr_[A-Za-z0-9_-]{43}$"))
            throw new IllegalArgumentException("Invalid robot authorization code.");
        JSONObject body = new JSONObject();
        put(body, "authorizationToken", authorizationToken);
        return parseRobot(request(
                "POST", "/robots/claim", deviceToken, body));
    }

    public UserDevice revokeDevice(String sessionToken, String deviceId)
            throws IOException, ApiException {
        // The ID is placed into the URL path, so only the lowercase version-4 UUID form passes; a
        // value containing a slash or dot segments would otherwise change which route is called.
        if (deviceId == null || !deviceId.matches(
                "^[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-"
                        + "[89ab][0-9a-f]{3}-[0-9a-f]{12}$"))
            throw new IllegalArgumentException("Invalid device ID.");
        return parseDevice(request(
                "POST", "/devices/" + deviceId + "/revoke",
                sessionToken, null));
    }

    private JSONObject request(String method, String path,
            String token, JSONObject body)
            throws IOException, ApiException {
        Response response = exchange(method, path, token, body);
        // Error statuses become ApiException before the body is examined, so error bodies are
        // never parsed; a 302, which is not followed, ends up here with the generic message.
        if (response.status < 200 || response.status >= 300)
            throw apiError(response.status);
        if (response.body.length == 0)
            throw new IOException("The API returned an empty response.");
        // The route's "status" is the one success code expected for this call: if it is 201 and
        // the server answers 200, the call fails even though 200 is a success.
        JSONObject route = IdentityContract.route(method, path);
        if (response.status != route.optInt("status"))
            throw new IOException("The API returned an unexpected response status.");
        try {
            JSONObject value = new JSONObject(new String(
                    response.body, StandardCharsets.UTF_8));
            // The parsed object goes to IdentityContract.response with its route before being
            // returned to the typed parsers.
            IdentityContract.response(route, value);
            return value;
        } catch (JSONException exception) {
            // Covers both text that is not JSON and a top-level array, since neither builds a
            // JSONObject.
            throw new IOException("The API returned invalid JSON.");
        }
    }

    private void requestNoContent(String method, String path, String token)
            throws IOException, ApiException {
        Response response = exchange(method, path, token, null);
        if (response.status < 200 || response.status >= 300)
            throw apiError(response.status);
        // Used only by logout, which must answer 204 with nothing in the body.
        if (response.status != 204 || response.body.length != 0)
            throw new IOException("The API returned an unexpected response.");
    }

    private Response exchange(String method, String path,
            String token, JSONObject body)
            throws IOException {
        // Runs before any header is built or byte sent, so a call that breaks the contract never
        // reaches the Transport.
        IdentityContract.request(
                IdentityContract.route(method, path), token, body);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Cache-Control", "no-store");
        if (token != null) {
            // Only session (nku_) and device (nkd_) token shapes may be sent; anything else,
            // binding and robot codes included, fails before the network.
            if (!token.matches("^nku_[A-Za-z0-9_-]{43}$")
                    && !token.matches("^nkd_[A-Za-z0-9_-]{43}$"))
                throw new IllegalArgumentException("Invalid API credential.");
            headers.put("Authorization", "Bearer " + token);
        }
        byte[] bodyBytes = null;
        if (body != null) {
            bodyBytes = body.toString().getBytes(StandardCharsets.UTF_8);
            // Measured after UTF-8 encoding, so a non-ASCII character counts by its encoded length
            // against the 16,384-byte limit.
            if (bodyBytes.length > 16 * 1024)
                throw new IllegalArgumentException("Request exceeds the API body limit.");
            // Set only when there is a body, so GETs and bodiless POSTs send no Content-Type.
            headers.put("Content-Type", "application/json; charset=utf-8");
        }
        return transport.execute(
                method, config.endpoint(path), headers, bodyBytes);
    }

    /**
     * Maps a status to a fixed message, so the server's error text is never shown: 422 shares
     * 400's message, 503 gets the unavailable message, and 418 or 302 fall to the generic one,
     * with the status kept on the exception.
     */
    private static ApiException apiError(int status) {
        String message;
        if (status == 400 || status == 422)
            message = "Check the submitted information.";
        else if (status == 401)
            message = "The credentials are invalid or the session has expired.";
        else if (status == 403)
            message = "This operation is not permitted.";
        else if (status == 404)
            message = "The requested account or device was not found.";
        else if (status == 409)
            message = "This account or device is already in that state.";
        else if (status == 429)
            message = "Too many requests. Wait before trying again.";
        else if (status >= 500)
            message = "The API is temporarily unavailable.";
        else
            message = "The API request failed.";
        return new ApiException(status, message);
    }

    private static User parseUser(JSONObject object) throws IOException {
        String id = requiredString(object, "id");
        String username = requiredString(object, "username");
        long createdAt = parseTimestamp(
                requiredString(object, "createdAt"));
        // The ID must be a lowercase version-4 UUID and the username 3 to 32 lowercase letters,
        // digits or underscores, so "Alice" fails on its capital letter.
        if (!id.matches("^[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-"
                + "[89ab][0-9a-f]{3}-[0-9a-f]{12}$")
                || !username.matches("^[a-z0-9_]{3,32}$"))
            throw new IOException("The API returned an invalid user object.");
        return new User(id, username, createdAt);
    }

    private static UserDevice parseDevice(JSONObject object)
            throws IOException {
        String id = requiredString(object, "id");
        String name = requiredString(object, "name");
        String status = requiredString(object, "status");
        // The name length counts UTF-16 units from 1 to 64, and status must be one of exactly five
        // values, so an unknown new status fails the object.
        if (!id.matches("^[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-"
                + "[89ab][0-9a-f]{3}-[0-9a-f]{12}$")
                || name.length() < 1 || name.length() > 64
                || !status.matches("^(pending_binding|never_seen|online|offline|revoked)$"))
            throw new IOException("The API returned an invalid device object.");
        // All four timestamps must exist as keys but may be JSON null, which
        // parseNullableTimestamp turns into 0.
        return new UserDevice(
                id,
                name,
                status,
                parseNullableTimestamp(object, "createdAt"),
                parseNullableTimestamp(object, "boundAt"),
                parseNullableTimestamp(object, "lastSeenAt"),
                parseNullableTimestamp(object, "revokedAt"));
    }

    private static Robot parseRobot(JSONObject object) throws IOException {
        String id = requiredString(object, "id");
        String robotId = requiredString(object, "robotId");
        String name = requiredString(object, "name");
        String status = requiredString(object, "status");
        if (!id.matches("^[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-"
                + "[89ab][0-9a-f]{3}-[0-9a-f]{12}$")
                || robotId.length() < 1 || robotId.length() > 64
                || !robotId.matches("^[A-Za-z0-9_-]+$")
                || name.length() < 1 || name.length() > 64
                || !status.matches("^(pending|authorized|revoked)$"))
            throw new IOException("The API returned an invalid robot object.");
        // JSONObject.isNull is true for a missing key as well as for JSON null, so both give a
        // null deviceId; a present value must be a version-4 UUID.
        String deviceId = object.isNull("deviceId")
                ? null : requiredString(object, "deviceId");
        if (deviceId != null && !deviceId.matches(
                "^[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-"
                        + "[89ab][0-9a-f]{3}-[0-9a-f]{12}$"))
            throw new IOException("The API returned an invalid robot device.");
        return new Robot(
                id,
                robotId,
                name,
                status,
                deviceId,
                parseTimestamp(requiredString(object, "createdAt")),
                parseNullableTimestamp(object, "authorizedAt"),
                parseNullableTimestamp(object, "revokedAt"));
    }

    private static long parseNullableTimestamp(JSONObject object, String name)
            throws IOException {
        // A missing key is an error, but an explicit null returns 0, so in the value classes 0
        // stands for "no time".
        if (!object.has(name))
            throw new IOException("The API response is missing a timestamp.");
        if (object.isNull(name))
            return 0L;
        return parseTimestamp(requiredString(object, name));
    }

    /**
     * Accepts seconds-precision date-times with an optional 1-to-9-digit fraction and either Z or
     * a ±hh:mm offset; anything else, such as a missing seconds field or a space for T, fails the
     * pattern.
     */
    static long parseTimestamp(String value) throws IOException {
        Matcher matcher = Pattern
                .compile("^(\\d{4})-(\\d{2})-(\\d{2})T"
                        + "(\\d{2}):(\\d{2}):(\\d{2})"
                        + "(?:\\.(\\d{1,9}))?"
                        + "(Z|[+-]\\d{2}:\\d{2})$")
                .matcher(value);
        if (!matcher.matches())
            throw new IOException("The API returned an invalid timestamp.");
        try {
            String zone = matcher.group(8);
            int offsetMinutes = 0;
            if (!"Z".equals(zone)) {
                int hour = Integer.parseInt(zone.substring(1, 3));
                int minute = Integer.parseInt(zone.substring(4, 6));
                // Out-of-range offset parts throw IllegalArgumentException, which the catch below
                // turns into the same IOException a pattern mismatch gets.
                if (hour > 23 || minute > 59)
                    throw new IllegalArgumentException();
                int direction = zone.charAt(0) == '-' ? -1 : 1;
                offsetMinutes = direction * (hour * 60 + minute);
            }
            // Fields are set in GMT and the offset is removed afterwards, so the result is epoch
            // milliseconds whatever the device's default zone.
            TimeZone utc = TimeZone.getTimeZone("GMT");
            Calendar calendar = new GregorianCalendar(
                    utc, Locale.US);
            // Non-lenient, so month 13 or day 31 in a 30-day month throws when the time is
            // computed, instead of rolling into the next month; clear() keeps no field of the
            // current time.
            calendar.setLenient(false);
            calendar.clear();
            calendar.set(
                    Integer.parseInt(matcher.group(1)),
                    Integer.parseInt(matcher.group(2)) - 1,
                    Integer.parseInt(matcher.group(3)),
                    Integer.parseInt(matcher.group(4)),
                    Integer.parseInt(matcher.group(5)),
                    Integer.parseInt(matcher.group(6)));
            String fraction = matcher.group(7);
            // The fraction is padded then cut to three digits: ".5" becomes "5000" then "500" ms,
            // and ".123456789" becomes "123", with digits past milliseconds dropped, not rounded.
            int milliseconds = fraction == null ? 0 : Integer.parseInt(
                    (fraction + "000").substring(0, 3));
            calendar.set(Calendar.MILLISECOND, milliseconds);
            // Subtracting the offset gives UTC: "+02:00" is 120 minutes, removing 7,200,000 ms,
            // while "-05:30" adds 19,800,000 ms.
            return calendar.getTimeInMillis() - offsetMinutes * 60_000L;
        } catch (IllegalArgumentException exception) {
            throw new IOException("The API returned an invalid timestamp.");
        }
    }

    private static JSONObject requiredObject(JSONObject object, String name)
            throws IOException {
        // opt returns null for a missing key, and neither that nor JSON null is a JSONObject, so
        // both fail the same way.
        Object value = object.opt(name);
        if (!(value instanceof JSONObject))
            throw new IOException("The API response is missing a required object.");
        return (JSONObject) value;
    }

    private static JSONArray requiredArray(JSONObject object, String name)
            throws IOException {
        Object value = object.opt(name);
        if (!(value instanceof JSONArray))
            throw new IOException("The API response is missing a required list.");
        return (JSONArray) value;
    }

    private static String requiredString(JSONObject object, String name)
            throws IOException {
        Object value = object.opt(name);
        // An empty string counts as missing, and a number is not converted to text, so 42 where a
        // string is expected fails.
        if (!(value instanceof String) || ((String) value).isEmpty())
            throw new IOException("The API response is missing a required value.");
        return (String) value;
    }

    /**
     * Turns org.json's checked JSONException into an unchecked IllegalArgumentException, so the
     * public methods need not declare it.
     */
    private static void put(JSONObject object, String name, String value) {
        try {
            object.put(name, value);
        } catch (JSONException exception) {
            throw new IllegalArgumentException("Invalid request data.");
        }
    }

    interface Transport {
        /**
         * Returns HTTP error statuses as ordinary Responses, since request and requestNoContent
         * map those themselves; only transport failures throw.
         */
        Response execute(String method, String url,
                Map<String, String> headers, byte[] body)
                throws IOException;
    }

    static final class Response {
        final int status;
        final byte[] body;

        Response(int status, byte[] body) {
            this.status = status;
            // A null body becomes an empty array, so callers can test length without a null check.
            this.body = body == null ? new byte[0] : body;
        }
    }

    /**
     * Opens one connection per call and always disconnects it in the finally block, so nothing is
     * reused between requests.
     */
    private static final class HttpsTransport implements Transport {
        @Override
        public Response execute(String method, String url,
                Map<String, String> headers, byte[] body)
                throws IOException {
            HttpsURLConnection connection = null;
            try {
                URL endpoint = new URL(url);
                // The check must precede the cast below, which would fail with a
                // ClassCastException for a plain http URL.
                if (!"https".equals(endpoint.getProtocol()))
                    throw new IOException("HTTPS is required for identity API requests.");
                connection = (HttpsURLConnection) endpoint.openConnection();
                // Redirects are not followed, so a 3xx comes back as its own status and request
                // rejects it as a non-2xx.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(READ_TIMEOUT_MS);
                connection.setRequestMethod(method);
                connection.setUseCaches(false);
                for (Map.Entry<String, String> header : headers.entrySet())
                    connection.setRequestProperty(
                            header.getKey(), header.getValue());
                if (body != null) {
                    connection.setDoOutput(true);
                    // The exact byte count is declared up front, which sends a fixed
                    // Content-Length instead of chunked encoding.
                    connection.setFixedLengthStreamingMode(body.length);
                    try (OutputStream stream =
                                 connection.getOutputStream()) {
                        stream.write(body);
                    }
                }
                int status = connection.getResponseCode();
                // For statuses of 400 and above getInputStream throws, so the error stream is
                // read; it can be null when there is no body, giving an empty array.
                InputStream input = status >= 400
                        ? connection.getErrorStream()
                        : connection.getInputStream();
                return new Response(status,
                        input == null ? new byte[0] : readLimited(input));
            } finally {
                if (connection != null) connection.disconnect();
            }
        }

        private static byte[] readLimited(InputStream input)
                throws IOException {
            try (InputStream source = input;
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = source.read(buffer)) != -1) {
                    // Checked before each write, so with 63,000 bytes held, a 4,096-byte read
                    // makes 67,096, which is over 65,536 and throws rather than returning a
                    // partial body.
                    if (output.size() + read > MAX_RESPONSE_BYTES)
                        throw new IOException("The API response exceeds the size limit.");
                    output.write(buffer, 0, read);
                }
                return output.toByteArray();
            }
        }
    }

    public static final class ApiException extends Exception {
        /**
         * Holds the HTTP code, so callers can branch on a value such as 401 instead of on message
         * text.
         */
        public final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static final class Session {
        public final String accessToken;
        /**
         * Epoch milliseconds in UTC from the login reply's expiresAt.
         */
        public final long expiresAtMillis;
        public final User user;

        Session(String token, long expiresAt, User user) {
            accessToken = token;
            expiresAtMillis = expiresAt;
            this.user = user;
        }
    }

    public static final class User {
        public final String id;
        public final String username;
        public final long createdAtMillis;

        User(String id, String username, long createdAt) {
            this.id = id;
            this.username = username;
            createdAtMillis = createdAt;
        }
    }

    public static final class Claim {
        public final UserDevice device;
        /**
         * The nkd_ token that heartbeat sends as its bearer credential.
         */
        public final String deviceAccessToken;

        Claim(UserDevice device, String token) {
            this.device = device;
            deviceAccessToken = token;
        }
    }

    public static final class Binding {
        public final UserDevice device;
        /**
         * The nkb_ token to pass to claim, usable until expiresAtMillis.
         */
        public final String bindingToken;
        public final long expiresAtMillis;

        Binding(UserDevice device, String token, long expiresAt) {
            this.device = device;
            bindingToken = token;
            expiresAtMillis = expiresAt;
        }
    }

    public static final class DeviceList {
        /**
         * Unmodifiable and at most 100 entries when built by listDevices.
         */
        public final List<UserDevice> devices;

        DeviceList(List<UserDevice> devices) {
            this.devices = devices;
        }
    }

    public static final class UserDevice {
        public final String id;
        public final String name;
        public final String status;
        /**
         * Each timestamp field is 0 when the server sent JSON null for it; status is one of the
         * five values parseDevice accepts.
         */
        public final long createdAtMillis;
        public final long boundAtMillis;
        public final long lastSeenAtMillis;
        public final long revokedAtMillis;

        UserDevice(String id, String name, String status,
                   long createdAt, long boundAt,
                   long lastSeenAt, long revokedAt) {
            this.id = id;
            this.name = name;
            this.status = status;
            createdAtMillis = createdAt;
            boundAtMillis = boundAt;
            lastSeenAtMillis = lastSeenAt;
            revokedAtMillis = revokedAt;
        }
    }

    public static final class Robot {
        public final String id;
        public final String robotId;
        public final String name;
        public final String status;
        /**
         * Null when the reply had no device; otherwise a version-4 UUID.
         */
        public final String deviceId;
        public final long createdAtMillis;
        /**
         * authorizedAtMillis and revokedAtMillis are 0 when null in the reply, while
         * createdAtMillis is always a parsed time.
         */
        public final long authorizedAtMillis;
        public final long revokedAtMillis;

        Robot(String id, String robotId, String name,
              String status, String deviceId,
              long createdAt, long authorizedAt,
              long revokedAt) {
            this.id = id;
            this.robotId = robotId;
            this.name = name;
            this.status = status;
            this.deviceId = deviceId;
            createdAtMillis = createdAt;
            authorizedAtMillis = authorizedAt;
            revokedAtMillis = revokedAt;
        }
    }
}
