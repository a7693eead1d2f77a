/*
 * A stable id for this installation: a random UUID created on first use and kept in Prefs.
 */
package app.automation;

import java.util.UUID;

import util.Prefs;

public final class DeviceIds {
    private DeviceIds() {
    }

    public static synchronized String current() {
        String id = Prefs.getInstance().getString("deviceId", "");
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            Prefs.getInstance().putString("deviceId", id, true);
        }
        return id;
    }
}
