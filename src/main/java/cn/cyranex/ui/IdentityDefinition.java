/*
 * Holds the identity API definition as Java constants: the endpoint paths, the field limits and
 * the token patterns, plus the whole definition as one embedded JSON string. Each constant repeats
 * a value that also appears in JSON, so the two copies only stay in agreement if both are edited
 * together. Callers use the patterns before any request is made; for example,
 * IdentityDevices.claimRobot rejects a malformed authorization code with
 * SCHEMA_AUTHORIZATIONTOKEN_PATTERN. The class holds no state and does no work at runtime.
 */
package cn.cyranex.ui;

/** Shared identity API definition and the constants derived from it. */
public final class IdentityDefinition {
    /**
     * The private constructor blocks instances, so the class is only a holder for static
     * constants.
     */
    private IdentityDefinition() {}

    /**
     * The value is 64 hexadecimal characters, which is 32 bytes, the length of a SHA-256 digest.
     */
    public static final String SOURCE_SHA256 = "bf4b083e326246aab53917ac9d555499abab08a7dbcfadd6ae47855e8d81451a";

    /**
     * Each path starts with "/" and has no host. The HTTP method in the constant's prefix,
     * together with the path, identifies one entry in the JSON endpoints array.
     */
    public static final String POST_AUTH_REGISTER = "/auth/register";
    public static final String POST_AUTH_LOGIN = "/auth/login";
    public static final String GET_AUTH_ME = "/auth/me";
    public static final String POST_AUTH_LOGOUT = "/auth/logout";
    /**
     * POST_DEVICES and GET_DEVICES hold the same string, so only the HTTP method tells creating a
     * device apart from listing devices.
     */
    public static final String POST_DEVICES = "/devices";
    public static final String GET_DEVICES = "/devices";
    /**
     * ":id" is literal text in the path and must be replaced with a value that matches
     * SCHEMA_ID_PATTERN before the path is requested. The literal segment "claim" in
     * POST_DEVICES_CLAIM can never match that pattern, so it cannot be taken for an id.
     */
    public static final String GET_DEVICES_ID = "/devices/:id";
    public static final String POST_DEVICES_ID_BINDING = "/devices/:id/binding";
    public static final String POST_DEVICES_ID_REVOKE = "/devices/:id/revoke";
    public static final String POST_DEVICES_CLAIM = "/devices/claim";
    /**
     * This path uses the singular "/device" and, per JSON, is authenticated with the device token,
     * not the user token.
     */
    public static final String POST_DEVICE_HEARTBEAT = "/device/heartbeat";
    public static final String POST_ROBOTS = "/robots";
    public static final String GET_ROBOTS = "/robots";
    /**
     * Per JSON, claiming a robot is authenticated with the device token and carries the robot
     * authorization token in the request body.
     */
    public static final String POST_ROBOTS_CLAIM = "/robots/claim";
    public static final String POST_ROBOTS_ID_AUTHORIZATION = "/robots/:id/authorization";
    public static final String POST_ROBOTS_ID_REVOKE = "/robots/:id/revoke";

    /**
     * A username must be 3 to 32 characters of ASCII letters, digits or underscore. For example,
     * "ab" fails the length check and "a-b" fails the pattern.
     */
    public static final int SCHEMA_USERNAME_MINLENGTH = 3;
    public static final int SCHEMA_USERNAME_MAXLENGTH = 32;
    public static final String SCHEMA_USERNAME_PATTERN = "^[a-zA-Z0-9_]+$";
    /**
     * The password has only length limits, 12 to 128, and no character pattern. In the JSON
     * request body this field is named "passphrase".
     */
    public static final int SCHEMA_PASSWORD_MINLENGTH = 12;
    public static final int SCHEMA_PASSWORD_MAXLENGTH = 128;
    /**
     * The pattern is the lowercase 8-4-4-4-12 hexadecimal layout of a version-4 UUID. The third
     * group must start with 4 and the fourth with 8, 9, a or b. Uppercase hexadecimal is rejected.
     */
    public static final String SCHEMA_ID_PATTERN = "^[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$";
    /**
     * Each token is a four-character prefix followed by 43 characters from the URL-safe base64
     * alphabet, 47 characters in all. 43 × 6 = 258 bits, which holds 32 bytes without padding.
     * Each token kind has its own prefix, so a token of one kind never matches another kind's
     * pattern.
     */
    public static final String SCHEMA_USERTOKEN_PATTERN = "^nku_[A-Za-z0-9_-]{43}$";
    public static final String SCHEMA_DEVICETOKEN_PATTERN = "^nkd_[A-Za-z0-9_-]{43}$";
    public static final String SCHEMA_BINDINGTOKEN_PATTERN = "^nkb_[A-Za-z0-9_-]{43}$";
    /**
     * A robotId is 1 to 64 characters. Unlike a username it may also contain hyphens. The client
     * supplies it in CreateRobotRequest, and it is kept separate from the server-assigned Id of a
     * robot.
     */
    public static final int SCHEMA_ROBOTID_MINLENGTH = 1;
    public static final int SCHEMA_ROBOTID_MAXLENGTH = 64;
    public static final String SCHEMA_ROBOTID_PATTERN = "^[A-Za-z0-9_-]+$";
    public static final String SCHEMA_AUTHORIZATIONTOKEN_PATTERN = "^nkr_[A-Za-z0-9_-]{43}$";

    /**
     * Policy times are in seconds: a session lasts 86400 (24 h), a binding 600 (10 min) and a
     * robot authorization 900. The online window of 90 equals six heartbeat intervals of 15. Over
     * a 900-second window, each IP may register 10 times, log in 30 times and claim 30 times. The
     * list caps (maxItems 100) match maxDevicesPerUser and maxRobotsPerUser. The response
     * User.username pattern admits only lowercase letters, unlike the request pattern. Logout
     * returns 204 with no response schema.
     */
    static final String JSON = "{\"version\":1,\"scope\":\"CyraNex-owned HTTP API; not a verified WorkTool wire protocol\",\"policy\":{\"sessionTtlSeconds\":86400,\"bindingTtlSeconds\":600,\"onlineWindowSeconds\":90,\"heartbeatWriteIntervalSeconds\":15,\"maxDevicesPerUser\":100,\"rateWindowSeconds\":900,\"registerIpLimit\":10,\"loginIpLimit\":30,\"claimIpLimit\":30,\"robotAuthorizationTtlSeconds\":900,\"maxRobotsPerUser\":100},\"schemas\":{\"Username\":{\"type\":\"string\",\"minLength\":3,\"maxLength\":32,\"pattern\":\"^[a-zA-Z0-9_]+$\"},\"Password\":{\"type\":\"string\",\"minLength\":12,\"maxLength\":128},\"Id\":{\"type\":\"string\",\"pattern\":\"^[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$\"},\"Timestamp\":{\"type\":\"string\",\"format\":\"date-time\"},\"NullableTimestamp\":{\"anyOf\":[{\"$ref\":\"#/$defs/Timestamp\"},{\"type\":\"null\"}]},\"UserToken\":{\"type\":\"string\",\"pattern\":\"^nku_[A-Za-z0-9_-]{43}$\"},\"DeviceToken\":{\"type\":\"string\",\"pattern\":\"^nkd_[A-Za-z0-9_-]{43}$\"},\"BindingToken\":{\"type\":\"string\",\"pattern\":\"^nkb_[A-Za-z0-9_-]{43}$\"},\"RegisterRequest\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"username\",\"passphrase\"],\"properties\":{\"username\":{\"$ref\":\"#/$defs/Username\"},\"passphrase\":{\"$ref\":\"#/$defs/Password\"}}},\"LoginRequest\":{\"$ref\":\"#/$defs/RegisterRequest\"},\"User\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"id\",\"username\",\"createdAt\"],\"properties\":{\"id\":{\"$ref\":\"#/$defs/Id\"},\"username\":{\"type\":\"string\",\"pattern\":\"^[a-z0-9_]{3,32}$\"},\"createdAt\":{\"$ref\":\"#/$defs/Timestamp\"}}},\"Session\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"accessToken\",\"tokenType\",\"expiresAt\",\"user\"],\"properties\":{\"accessToken\":{\"$ref\":\"#/$defs/UserToken\"},\"tokenType\":{\"const\":\"Bearer\"},\"expiresAt\":{\"$ref\":\"#/$defs/Timestamp\"},\"user\":{\"$ref\":\"#/$defs/User\"}}},\"CreateDeviceRequest\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"name\"],\"properties\":{\"name\":{\"type\":\"string\",\"minLength\":1,\"maxLength\":64,\"pattern\":\"\\\\S\"}}},\"ClaimRequest\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"bindingToken\"],\"properties\":{\"bindingToken\":{\"$ref\":\"#/$defs/BindingToken\"}}},\"Device\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"id\",\"name\",\"status\",\"createdAt\",\"boundAt\",\"lastSeenAt\",\"revokedAt\"],\"properties\":{\"id\":{\"$ref\":\"#/$defs/Id\"},\"name\":{\"type\":\"string\",\"minLength\":1,\"maxLength\":64},\"status\":{\"enum\":[\"pending_binding\",\"never_seen\",\"online\",\"offline\",\"revoked\"]},\"createdAt\":{\"$ref\":\"#/$defs/Timestamp\"},\"boundAt\":{\"$ref\":\"#/$defs/NullableTimestamp\"},\"lastSeenAt\":{\"$ref\":\"#/$defs/NullableTimestamp\"},\"revokedAt\":{\"$ref\":\"#/$defs/NullableTimestamp\"}}},\"Binding\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"device\",\"bindingToken\",\"bindingExpiresAt\"],\"properties\":{\"device\":{\"$ref\":\"#/$defs/Device\"},\"bindingToken\":{\"$ref\":\"#/$defs/BindingToken\"},\"bindingExpiresAt\":{\"$ref\":\"#/$defs/Timestamp\"}}},\"Claim\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"device\",\"deviceAccessToken\",\"tokenType\"],\"properties\":{\"device\":{\"$ref\":\"#/$defs/Device\"},\"deviceAccessToken\":{\"$ref\":\"#/$defs/DeviceToken\"},\"tokenType\":{\"const\":\"Bearer\"}}},\"DeviceList\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"devices\"],\"properties\":{\"devices\":{\"type\":\"array\",\"items\":{\"$ref\":\"#/$defs/Device\"},\"maxItems\":100}}},\"RobotId\":{\"type\":\"string\",\"minLength\":1,\"maxLength\":64,\"pattern\":\"^[A-Za-z0-9_-]+$\"},\"AuthorizationToken\":{\"type\":\"string\",\"pattern\":\"^nkr_[A-Za-z0-9_-]{43}$\"},\"CreateRobotRequest\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"robotId\",\"name\"],\"properties\":{\"robotId\":{\"$ref\":\"#/$defs/RobotId\"},\"name\":{\"type\":\"string\",\"minLength\":1,\"maxLength\":64,\"pattern\":\"\\\\S\"}}},\"ClaimRobotRequest\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"authorizationToken\"],\"properties\":{\"authorizationToken\":{\"$ref\":\"#/$defs/AuthorizationToken\"}}},\"Robot\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"id\",\"robotId\",\"name\",\"status\",\"deviceId\",\"createdAt\",\"authorizedAt\",\"revokedAt\"],\"properties\":{\"id\":{\"$ref\":\"#/$defs/Id\"},\"robotId\":{\"$ref\":\"#/$defs/RobotId\"},\"name\":{\"type\":\"string\",\"minLength\":1,\"maxLength\":64},\"status\":{\"enum\":[\"pending\",\"authorized\",\"revoked\"]},\"deviceId\":{\"anyOf\":[{\"$ref\":\"#/$defs/Id\"},{\"type\":\"null\"}]},\"createdAt\":{\"$ref\":\"#/$defs/Timestamp\"},\"authorizedAt\":{\"$ref\":\"#/$defs/NullableTimestamp\"},\"revokedAt\":{\"$ref\":\"#/$defs/NullableTimestamp\"}}},\"RobotList\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"robots\"],\"properties\":{\"robots\":{\"type\":\"array\",\"items\":{\"$ref\":\"#/$defs/Robot\"},\"maxItems\":100}}},\"RobotAuthorization\":{\"type\":\"object\",\"additionalProperties\":false,\"required\":[\"robot\",\"authorizationToken\",\"expiresAt\"],\"properties\":{\"robot\":{\"$ref\":\"#/$defs/Robot\"},\"authorizationToken\":{\"$ref\":\"#/$defs/AuthorizationToken\"},\"expiresAt\":{\"$ref\":\"#/$defs/Timestamp\"}}}},\"endpoints\":[{\"method\":\"POST\",\"path\":\"/auth/register\",\"auth\":\"public\",\"request\":\"RegisterRequest\",\"response\":\"User\",\"status\":201},{\"method\":\"POST\",\"path\":\"/auth/login\",\"auth\":\"public\",\"request\":\"LoginRequest\",\"response\":\"Session\",\"status\":200},{\"method\":\"GET\",\"path\":\"/auth/me\",\"auth\":\"user\",\"response\":\"User\",\"status\":200},{\"method\":\"POST\",\"path\":\"/auth/logout\",\"auth\":\"user\",\"status\":204},{\"method\":\"POST\",\"path\":\"/devices\",\"auth\":\"user\",\"request\":\"CreateDeviceRequest\",\"response\":\"Binding\",\"status\":201},{\"method\":\"GET\",\"path\":\"/devices\",\"auth\":\"user\",\"response\":\"DeviceList\",\"status\":200},{\"method\":\"GET\",\"path\":\"/devices/:id\",\"auth\":\"user\",\"response\":\"Device\",\"status\":200},{\"method\":\"POST\",\"path\":\"/devices/:id/binding\",\"auth\":\"user\",\"response\":\"Binding\",\"status\":200},{\"method\":\"POST\",\"path\":\"/devices/:id/revoke\",\"auth\":\"user\",\"response\":\"Device\",\"status\":200},{\"method\":\"POST\",\"path\":\"/devices/claim\",\"auth\":\"binding-token\",\"request\":\"ClaimRequest\",\"response\":\"Claim\",\"status\":200},{\"method\":\"POST\",\"path\":\"/device/heartbeat\",\"auth\":\"device\",\"response\":\"Device\",\"status\":200},{\"method\":\"POST\",\"path\":\"/robots\",\"auth\":\"user\",\"request\":\"CreateRobotRequest\",\"response\":\"Robot\",\"status\":201},{\"method\":\"GET\",\"path\":\"/robots\",\"auth\":\"user\",\"response\":\"RobotList\",\"status\":200},{\"method\":\"POST\",\"path\":\"/robots/claim\",\"auth\":\"device\",\"request\":\"ClaimRobotRequest\",\"response\":\"Robot\",\"status\":200},{\"method\":\"POST\",\"path\":\"/robots/:id/authorization\",\"auth\":\"user\",\"response\":\"RobotAuthorization\",\"status\":200},{\"method\":\"POST\",\"path\":\"/robots/:id/revoke\",\"auth\":\"user\",\"response\":\"Robot\",\"status\":200}]}";
}
