/*
 * Checks identity API traffic against a fixed, embedded contract: `route` resolves an HTTP method
 * and path to one endpoint entry, `request` checks the caller's credential and outgoing body for
 * that entry, and `response` checks the decoded reply. All three read the shared `ROOT` tree, and
 * `valid` walks its named schemas recursively. The usual order is `route` first, then `request`
 * before sending, then `response` on the reply body.
 */
package cn.cyranex.ui;

import java.io.IOException;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class IdentityContract {
    /**
     * Parsed once at class initialisation and never modified. The code here reads only `endpoints`
     * and `schemas`; `policy`, `version`, `scope` and each endpoint's `status` are carried but not
     * used by these methods.
     */
    private static final JSONObject ROOT;
    static {
        // A malformed literal turns into `ExceptionInInitializerError`, so the class would fail on
        // first use rather than returning a partial contract. Schemas are stored under `schemas`,
        // but their `$ref` strings use the `#/$defs/` prefix, which `valid` maps back onto
        // `schemas`.
        try { ROOT = new JSONObject("{\"version\":1,\"scope\":\"CyraNex-owned HTTP API; not a verified WorkTool wire protocol\",\"policy\":{\"sessionTtlSeconds\":86400,\"bindingTtlSeconds\":600,\"onlineWindowSeconds\":90,\"heartbeatWriteIntervalSeconds\":15,\"maxDevicesPerUser\":100,\"rateWindowSeconds\":900,\"registerIpLimit\":10,\"loginIpLimit\":30,\"claimIpLimit\":30,\"robotAuthorizationTtlSeconds\":900,\"maxRobotsPerUser\":100},\"schemas\":{\"Username\":{\"type\":\"string\",\"minLength\":3,\"maxLength\":32,\"pattern\":\"^[a-zA-Z0-9_]+$\"},\"Password\":{\"type\":\"string\",\"minLength\":12,\"maxLength\":128},\"Id\":{\"type\":\"string\",\"pattern\":\"^[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$\"},\"Timestamp\":{\"type\":\"string\",\"format\":\"date-time\"},\"NullableTimestamp\":{\"anyOf\":[{\"$ref\":\"#/$defs/Timestamp\"},{\"type\":\"null\"}]},\"UserToken\":{\"type\":\"string\",\"pattern\":\"^nku_[A-Za-z0-9_-]{43}$\"},\"DeviceToken\":{\"type\":\"string\",\"pattern\":\"^nkd_[A-Za-z0-9_-]{43}$\"},\"BindingToken\":{\"type\":\"string\",\"pattern\":\"^nkb_[A-Za-z0-9_-]{43}$\"},\"RegisterRequest\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"username\",\"passphrase\"],\"properties\":{\"username\":{\"$ref\":\"#/$defs/Username\"},\"passphrase\":{\"$ref\":\"#/$defs/Password\"}}},\"LoginRequest\":{\"$ref\":\"#/$defs/RegisterRequest\"},\"User\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"id\",\"username\",\"createdAt\"],\"properties\":{\"id\":{\"$ref\":\"#/$defs/Id\"},\"username\":{\"type\":\"string\",\"pattern\":\"^[a-z0-9_]{3,32}$\"},\"createdAt\":{\"$ref\":\"#/$defs/Timestamp\"}}},\"Session\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"accessToken\",\"tokenType\",\"expiresAt\",\"user\"],\"properties\":{\"accessToken\":{\"$ref\":\"#/$defs/UserToken\"},\"tokenType\":{\"const\":\"Bearer\"},\"expiresAt\":{\"$ref\":\"#/$defs/Timestamp\"},\"user\":{\"$ref\":\"#/$defs/User\"}}},\"CreateDeviceRequest\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"name\"],\"properties\":{\"name\":{\"type\":\"string\",\"minLength\":1,\"maxLength\":64,\"pattern\":\"\\\\S\"}}},\"ClaimRequest\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"bindingToken\"],\"properties\":{\"bindingToken\":{\"$ref\":\"#/$defs/BindingToken\"}}},\"Device\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"id\",\"name\",\"status\",\"createdAt\",\"boundAt\",\"lastSeenAt\",\"revokedAt\"],\"properties\":{\"id\":{\"$ref\":\"#/$defs/Id\"},\"name\":{\"type\":\"string\",\"minLength\":1,\"maxLength\":64},\"status\":{\"enum\":[\"pending_binding\",\"never_seen\",\"online\",\"offline\",\"revoked\"]},\"createdAt\":{\"$ref\":\"#/$defs/Timestamp\"},\"boundAt\":{\"$ref\":\"#/$defs/NullableTimestamp\"},\"lastSeenAt\":{\"$ref\":\"#/$defs/NullableTimestamp\"},\"revokedAt\":{\"$ref\":\"#/$defs/NullableTimestamp\"}}},\"Binding\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"device\",\"bindingToken\",\"bindingExpiresAt\"],\"properties\":{\"device\":{\"$ref\":\"#/$defs/Device\"},\"bindingToken\":{\"$ref\":\"#/$defs/BindingToken\"},\"bindingExpiresAt\":{\"$ref\":\"#/$defs/Timestamp\"}}},\"Claim\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"device\",\"deviceAccessToken\",\"tokenType\"],\"properties\":{\"device\":{\"$ref\":\"#/$defs/Device\"},\"deviceAccessToken\":{\"$ref\":\"#/$defs/DeviceToken\"},\"tokenType\":{\"const\":\"Bearer\"}}},\"DeviceList\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"devices\"],\"properties\":{\"devices\":{\"type\":\"array\",\"items\":{\"$ref\":\"#/$defs/Device\"},\"maxItems\":100}}},\"RobotId\":{\"type\":\"string\",\"minLength\":1,\"maxLength\":64,\"pattern\":\"^[A-Za-z0-9_-]+$\"},\"AuthorizationToken\":{\"type\":\"string\",\"pattern\":\"^nkr_[A-Za-z0-9_-]{43}$\"},\"CreateRobotRequest\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"robotId\",\"name\"],\"properties\":{\"robotId\":{\"$ref\":\"#/$defs/RobotId\"},\"name\":{\"type\":\"string\",\"minLength\":1,\"maxLength\":64,\"pattern\":\"\\\\S\"}}},\"ClaimRobotRequest\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"authorizationToken\"],\"properties\":{\"authorizationToken\":{\"$ref\":\"#/$defs/AuthorizationToken\"}}},\"Robot\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"id\",\"robotId\",\"name\",\"status\",\"deviceId\",\"createdAt\",\"authorizedAt\",\"revokedAt\"],\"properties\":{\"id\":{\"$ref\":\"#/$defs/Id\"},\"robotId\":{\"$ref\":\"#/$defs/RobotId\"},\"name\":{\"type\":\"string\",\"minLength\":1,\"maxLength\":64},\"status\":{\"enum\":[\"pending\",\"authorized\",\"revoked\"]},\"deviceId\":{\"anyOf\":[{\"$ref\":\"#/$defs/Id\"},{\"type\":\"null\"}]},\"createdAt\":{\"$ref\":\"#/$defs/Timestamp\"},\"authorizedAt\":{\"$ref\":\"#/$defs/NullableTimestamp\"},\"revokedAt\":{\"$ref\":\"#/$defs/NullableTimestamp\"}}},\"RobotList\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"robots\"],\"properties\":{\"robots\":{\"type\":\"array\",\"items\":{\"$ref\":\"#/$defs/Robot\"},\"maxItems\":100}}},\"RobotAuthorization\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"robot\",\"authorizationToken\",\"expiresAt\"],\"properties\":{\"robot\":{\"$ref\":\"#/$defs/Robot\"},\"authorizationToken\":{\"$ref\":\"#/$defs/AuthorizationToken\"},\"expiresAt\":{\"$ref\":\"#/$defs/Timestamp\"}}}},\"endpoints\":[{\"method\":\"POST\",\"path\":\"/auth/register\",\"auth\":\"public\",\"request\":\"RegisterRequest\",\"response\":\"User\",\"status\":201},{\"method\":\"POST\",\"path\":\"/auth/login\",\"auth\":\"public\",\"request\":\"LoginRequest\",\"response\":\"Session\",\"status\":200},{\"method\":\"GET\",\"path\":\"/auth/me\",\"auth\":\"user\",\"response\":\"User\",\"status\":200},{\"method\":\"POST\",\"path\":\"/auth/logout\",\"auth\":\"user\",\"status\":204},{\"method\":\"POST\",\"path\":\"/devices\",\"auth\":\"user\",\"request\":\"CreateDeviceRequest\",\"response\":\"Binding\",\"status\":201},{\"method\":\"GET\",\"path\":\"/devices\",\"auth\":\"user\",\"response\":\"DeviceList\",\"status\":200},{\"method\":\"GET\",\"path\":\"/devices/:id\",\"auth\":\"user\",\"response\":\"Device\",\"status\":200},{\"method\":\"POST\",\"path\":\"/devices/:id/binding\",\"auth\":\"user\",\"response\":\"Binding\",\"status\":200},{\"method\":\"POST\",\"path\":\"/devices/:id/revoke\",\"auth\":\"user\",\"response\":\"Device\",\"status\":200},{\"method\":\"POST\",\"path\":\"/devices/claim\",\"auth\":\"binding-token\",\"request\":\"ClaimRequest\",\"response\":\"Claim\",\"status\":200},{\"method\":\"POST\",\"path\":\"/device/heartbeat\",\"auth\":\"device\",\"response\":\"Device\",\"status\":200},{\"method\":\"POST\",\"path\":\"/robots\",\"auth\":\"user\",\"request\":\"CreateRobotRequest\",\"response\":\"Robot\",\"status\":201},{\"method\":\"GET\",\"path\":\"/robots\",\"auth\":\"user\",\"response\":\"RobotList\",\"status\":200},{\"method\":\"POST\",\"path\":\"/robots/claim\",\"auth\":\"device\",\"request\":\"ClaimRobotRequest\",\"response\":\"Robot\",\"status\":200},{\"method\":\"POST\",\"path\":\"/robots/:id/authorization\",\"auth\":\"user\",\"response\":\"RobotAuthorization\",\"status\":200},{\"method\":\"POST\",\"path\":\"/robots/:id/revoke\",\"auth\":\"user\",\"response\":\"Robot\",\"status\":200}]}"); }
        catch (JSONException error) { throw new ExceptionInInitializerError(error); }
    }
    private IdentityContract() {}
    // Finds the endpoint whose method and path match; ":" path segments only accept a lowercase UUID v4.
    static JSONObject route(String method, String path) {
        // Endpoints are scanned in declaration order and the first match wins. The literal
        // `/devices/claim` cannot collide with `/devices/:id`, because `claim` is not a UUID.
        JSONArray endpoints = ROOT.optJSONArray("endpoints");
        for (int index = 0; index < endpoints.length(); index += 1) {
            // A null `method` throws `NullPointerException` here rather than reaching the
            // unknown-route error.
            JSONObject endpoint = endpoints.optJSONObject(index); if (!method.equals(endpoint.optString("method"))) continue;
            // The `-1` limit keeps trailing empty segments, so `/devices/` splits into three parts
            // and never matches the two-part `/devices`. The leading empty segment from the
            // initial `/` compares equal on both sides.
            String[] left = endpoint.optString("path").split("/", -1); String[] right = path.split("/", -1); if (left.length != right.length) continue;
            // `&=` does not short-circuit, so every segment is still compared after a mismatch.
            // For example, `GET /devices/Ab12` fails because the `:id` regex accepts only
            // lowercase hex in UUID v4 layout.
            boolean match = true; for (int part = 0; part < left.length; part += 1) match &= left[part].startsWith(":") ? right[part].matches("^[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$") : left[part].equals(right[part]);
            if (match) return endpoint;
        }
        // Reached for a wrong method, a wrong segment count, or a non-UUID id, so the caller
        // cannot tell which one applied.
        throw new IllegalArgumentException("Unknown identity API route.");
    }
    static void request(JSONObject endpoint, String credential, JSONObject body) {
        // Only `user` and `device` routes carry a bearer credential. `public` and `binding-token`
        // routes get a null prefix, so the binding token for `/devices/claim` travels in the body
        // (`ClaimRequest`) instead.
        String auth = endpoint.optString("auth"); String prefix = "user".equals(auth) ? "nku" : "device".equals(auth) ? "nkd" : null;
        // With no prefix, any non-null credential is rejected. Otherwise the credential must be
        // the matching prefix, an underscore and exactly 43 URL-safe characters, so a `nkd_` token
        // sent to a `user` route fails.
        if (prefix == null ? credential != null : credential == null || !credential.matches("^" + prefix + "_[A-Za-z0-9_-]{43}$")) throw new IllegalArgumentException("Wrong credential type for this API route.");
        // A null body on a route with a request schema fails, because every request schema is an
        // object and null is not a `JSONObject`. `LoginRequest` resolves through `$ref` to the
        // same rules as `RegisterRequest`.
        if (endpoint.has("request")) { if (!valid(ROOT.optJSONObject("schemas").optJSONObject(endpoint.optString("request")), body, 0)) throw new IllegalArgumentException("The request does not match the identity contract."); }
        else if (body != null) throw new IllegalArgumentException("This API route does not accept a body.");
    }
    /**
     * Signals a mismatch as `IOException`, unlike the `IllegalArgumentException` thrown by
     * `request`. Routes without a `response` entry, such as `/auth/logout` with status 204, always
     * throw here, so this is only meaningful for routes that return a body.
     */
    static void response(JSONObject endpoint, JSONObject body) throws IOException { if (!endpoint.has("response") || !valid(ROOT.optJSONObject("schemas").optJSONObject(endpoint.optString("response")), body, 0)) throw new IOException("The API response does not match the identity contract."); }
    // Checks a value against the small JSON Schema subset used by the contract; unknown keywords are rejected.
    private static boolean valid(JSONObject schema, Object value, int depth) {
        // The depth cap of 32 bounds recursion through nested `$ref`, `anyOf`, `properties` and
        // `items`. A missing schema, including a `$ref` to an unknown name, counts as invalid.
        if (schema == null || depth > 32) return false;
        // The keyword whitelist is checked before anything else, so a misspelt keyword anywhere in
        // the contract makes every value fail that schema instead of being silently ignored.
        Iterator<String> names = schema.keys();
        while (names.hasNext()) if (!names.next().matches("^(\\$ref|type|anyOf|const|enum|minLength|maxLength|pattern|format|properties|required|additionalProperties|items|maxItems)$")) return false;
        // A `$ref` ends the check for this schema, so any sibling keywords next to it are never
        // evaluated.
        if (schema.has("$ref")) {
            String reference = schema.optString("$ref");
            // Only local references are resolved. `substring(8)` strips the eight characters of
            // `#/$defs/`, for example `#/$defs/Id` becomes `Id`.
            if (!reference.startsWith("#/$defs/")) return false;
            return valid(ROOT.optJSONObject("schemas").optJSONObject(reference.substring(8)), value, depth + 1);
        }
        JSONArray union = schema.optJSONArray("anyOf");
        if (union != null) {
            boolean matched = false;
            // Every branch is evaluated even after one matches. Passing `anyOf` does not return
            // early: `const`, `enum` and `type` below still apply.
            for (int index = 0; index < union.length(); index += 1) matched |= valid(union.optJSONObject(index), value, depth + 1);
            if (!matched) return false;
        }
        // Comparison uses `equals` on the parsed value, so `tokenType` must be exactly the string
        // `Bearer`.
        if (schema.has("const") && !schema.opt("const").equals(value)) return false;
        JSONArray enumeration = schema.optJSONArray("enum");
        if (enumeration != null) {
            boolean matched = false;
            // `status` schemas declare only `enum` and no `type`, so they end at the final
            // `type.isEmpty()` check after this loop accepts them.
            for (int index = 0; index < enumeration.length(); index += 1) matched |= enumeration.opt(index).equals(value);
            if (!matched) return false;
        }
        String type = schema.optString("type", "");
        // Only the `JSONObject.NULL` sentinel passes, not Java null. `NullableTimestamp` therefore
        // accepts an explicit JSON `null`, while a missing key is caught by `required` instead.
        if ("null".equals(type)) return value == JSONObject.NULL;
        if ("string".equals(type)) {
            if (!(value instanceof String)) return false;
            // Length counts code points, not UTF-16 units. For example, `ab😀` has four chars but
            // length 3, so a 64-character name limit is not tripped by surrogate pairs.
            String text = (String) value; int length = text.codePointCount(0, text.length());
            if (length < schema.optInt("minLength", 0) || length > schema.optInt("maxLength", Integer.MAX_VALUE)) return false;
            // `find()` searches anywhere in the string, so unanchored patterns only need one
            // match. The name pattern `\S` rejects `"   "` but accepts `" a "`; id and token
            // patterns carry their own `^…$` anchors.
            if (schema.has("pattern") && !Pattern.compile(schema.optString("pattern")).matcher(text).find()) return false;
            // Any format other than `date-time` fails. A date-time is accepted exactly when
            // `IdentityApiClient.parseTimestamp` returns without `IOException`.
            if (schema.has("format")) { if (!"date-time".equals(schema.optString("format"))) return false; try { IdentityApiClient.parseTimestamp(text); } catch (IOException error) { return false; } }
            return true;
        }
        if ("object".equals(type)) {
            if (!(value instanceof JSONObject)) return false;
            JSONObject object = (JSONObject) value; JSONArray required = schema.optJSONArray("required");
            // `has` is true for keys holding `JSONObject.NULL`, so a required nullable field may
            // be present as null.
            if (required != null) for (int index = 0; index < required.length(); index += 1) if (!object.has(required.optString(index))) return false;
            JSONObject properties = schema.optJSONObject("properties"); Iterator<String> keys = object.keys();
            // Each present key is validated against its declared property schema. An undeclared
            // key fails only when `additionalProperties` is false, and it is allowed when the
            // keyword is absent. For example, a `User` with an extra `email` key fails.
            while (keys.hasNext()) { String key = keys.next(); if (properties != null && properties.has(key)) { if (!valid(properties.optJSONObject(key), object.opt(key), depth + 1)) return false; } else if (!schema.optBoolean("additionalProperties", true)) return false; }
            return true;
        }
        if ("array".equals(type)) {
            if (!(value instanceof JSONArray)) return false; JSONArray array = (JSONArray) value;
            // A `DeviceList` or `RobotList` with 101 entries fails here before any element is
            // checked.
            if (array.length() > schema.optInt("maxItems", Integer.MAX_VALUE)) return false;
            for (int index = 0; index < array.length(); index += 1) if (!valid(schema.optJSONObject("items"), array.opt(index), depth + 1)) return false;
            return true;
        }
        // Reached only for schemas whose `type` is not null, string, object or array. Typeless
        // schemas such as enum-only, const-only or anyOf-only pass, while any other declared type,
        // such as `integer`, fails.
        return type.isEmpty();
    }
}
