/*
 * Opens the system page where the user grants the overlay / background pop-up permission: the
 * overlay permission page, or the app's details page when that cannot be opened.
 */
package app.automation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class OverlayPermissionRequester {
    private OverlayPermissionRequester() {
    }

    public static void openPermissionSettings(Activity activity) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        if (!tryStart(activity, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri))) {
            tryStart(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
        }
    }

    private static boolean tryStart(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
