/*
 * Preference key names that are built from several values.
 */
package app.prefs;

public final class PrefKeys {
    private PrefKeys() {
    }

    /** One event-callback URL per backend, robot and device. */
    public static String eventCallbackUrlKey(String baseUrl, String robotId, String deviceId) {
        return "eventCallbackUrl:" + baseUrl + "|" + robotId + "|" + deviceId;
    }
}
