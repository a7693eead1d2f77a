/*
 * Stand-in for Google Play services' GoogleApiAvailabilityLight.
 * isGooglePlayServicesAvailable(context, minApkVersion): 0 SUCCESS, 1 SERVICE_MISSING,
 * 2 SERVICE_VERSION_UPDATE_REQUIRED, 3 SERVICE_DISABLED, read from the installed
 * com.google.android.gms package.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GoogleApiAvailabilityLight {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        if (info.applicationInfo != null && !info.applicationInfo.enabled) {
            return 3;
        }
        return info.versionCode < minApkVersion ? 2 : 0;
    }
}
