/*
 * The "show pop-up windows while running in the background" permission that some vendor systems
 * add as app op 10021. Systems without that op have no such permission, so it counts as granted
 * there (checking an unknown op throws).
 */
package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import com.blankj.utilcode.util.Utils;

import java.lang.reflect.Method;

public final class BackgroundPopupChecker {
    private static final int OP_BACKGROUND_START_ACTIVITY = 10021;

    private BackgroundPopupChecker() {
    }

    public static boolean hasBackgroundPopupPermission(Context context) {
        return mode(context) == AppOpsManager.MODE_ALLOWED;
    }

    /** The app-op mode of the permission for this app: 0 allowed, above 0 not allowed. */
    public static int statusCode() {
        return mode(Utils.getApp());
    }

    private static int mode(Context context) {
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method check = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            return (Integer) check.invoke(ops, OP_BACKGROUND_START_ACTIVITY, Process.myUid(), context.getPackageName());
        } catch (Exception e) {
            return AppOpsManager.MODE_ALLOWED;
        }
    }
}
