/*
 * Stand-in for Google Play services' GoogleApiAvailabilityLight (shortened name f2.e_2).
 * b(context, minApkVersion) = isGooglePlayServicesAvailable: 0 SUCCESS, 1 SERVICE_MISSING,
 * 2 SERVICE_VERSION_UPDATE_REQUIRED, 3 SERVICE_DISABLED, read from the installed
 * com.google.android.gms package.
 */
package f2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class e_2 {
    public static final String GMS_PACKAGE = "com.google.android.gms";

    public int b(Context context, int minApkVersion) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        if (info.applicationInfo != null && !info.applicationInfo.enabled) {
            return 3;
        }
        return info.versionCode < minApkVersion ? 2 : 0;
    }
}
