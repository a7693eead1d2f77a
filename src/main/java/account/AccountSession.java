/*
 * The robot account of this device: backend host (base URL), robot id, login account and password,
 * the auto re-login switch, the event-callback switch and URL, and the automation flags that
 * ConfigSession writes into Prefs. Every member is static. Names that callers spell two ways read
 * the same preference: baseUrl()/getHost(), robotId()/getRobotId(),
 * account()/getUsername(), password()/getPassword(), canAutoRelogin()/isAutoLoginEnabled().
 */
package account;

import app.automation.DeviceIds;
import app.automation.RouteManager;
import app.prefs.PrefKeys;
import com.blankj.utilcode.util.Utils;
import util.Prefs;

public final class AccountSession {
    public static final String KEY_HOST = "host";
    public static final String KEY_ROBOT_ID = "robotId";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_AUTO_LOGIN = "autoLogin";
    public static final String KEY_EVENT_CALLBACK_ENABLED = "eventCallbackEnabled";

    /** Automation delays; ConfigSession scales them by 1.5 when oldDevice is on. */
    public static volatile long baseDelayMs = 5000L;
    public static volatile long shortDelayMs = 1000L;
    public static volatile long minDelayMs = 500L;
    /** Version code of the installed WeWork app, 0 when it is not installed. */
    public static volatile int weworkVersionCode = readWeworkVersionCode();

    private AccountSession() {
    }

    private static int readWeworkVersionCode() {
        try {
            return Utils.getApp().getPackageManager().getPackageInfo("com.tencent.wework", 0).versionCode;
        } catch (Throwable e) {
            return 0;
        }
    }

    // ---- host / base URL ----

    /** The backend base URL (scheme://host[:port]) without a trailing '/'; the first route when unset. */
    public static String baseUrl() {
        String host = Prefs.getInstance().getString(KEY_HOST, "");
        if (host == null || host.trim().isEmpty()) {
            host = RouteManager.ROUTES.get(0).getHost();
        }
        host = host.trim();
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    public static String getHost() {
        return baseUrl();
    }

    public static void setHost(String host) {
        Prefs.getInstance().putString(KEY_HOST, host == null ? "" : host.trim(), true);
    }

    // ---- robot id ----

    public static String robotId() {
        String id = Prefs.getInstance().getString(KEY_ROBOT_ID, "");
        return id == null ? "" : id;
    }

    public static String getRobotId() {
        return robotId();
    }

    public static void setRobotId(String robotId) {
        Prefs.getInstance().putString(KEY_ROBOT_ID, robotId == null ? "" : robotId.trim(), true);
    }

    /** Prefix of per-robot preference keys. */
    public static String keyPrefix() {
        return robotId() + "_";
    }

    // ---- login ----

    public static String account() {
        String value = Prefs.getInstance().getString(KEY_ACCOUNT, "");
        return value == null ? "" : value;
    }

    public static String getUsername() {
        return account();
    }

    public static String password() {
        String value = Prefs.getInstance().getString(KEY_PASSWORD, "");
        return value == null ? "" : value;
    }

    public static String getPassword() {
        return password();
    }

    public static void setAccount(String account, String password) {
        Prefs.getInstance().putString(KEY_ACCOUNT, account == null ? "" : account, true);
        Prefs.getInstance().putString(KEY_PASSWORD, password == null ? "" : password, true);
    }

    public static boolean canAutoRelogin() {
        return Prefs.getInstance().getBoolean(KEY_AUTO_LOGIN, true);
    }

    public static boolean isAutoLoginEnabled() {
        return canAutoRelogin();
    }

    // ---- event callback (written by GroupApi.fetchRobotConfig) ----

    public static boolean isEventCallbackEnabled() {
        return Prefs.getInstance().getBoolean(KEY_EVENT_CALLBACK_ENABLED, false);
    }

    public static void setEventCallbackEnabled(Boolean enabled) {
        Prefs.getInstance().putBoolean(KEY_EVENT_CALLBACK_ENABLED, enabled != null && enabled, false);
    }

    /** The URL GroupApi.fetchRobotConfig stored for this base URL, robot and device; "" when unset. */
    public static String eventCallbackUrl() {
        String url = Prefs.getInstance().getString(PrefKeys.eventCallbackUrlKey(baseUrl(), robotId(), DeviceIds.current()), "");
        return url == null ? "" : url;
    }

    // ---- flags kept by ConfigSession.applyConfigValues ----

    public static int getAutoReplyMode() {
        return Prefs.getInstance().getInt("autoReply", 1);
    }

    public static boolean isAutoRejectIncomingCalls() {
        return Prefs.getInstance().getBoolean("autoRejectIncomingCalls", false);
    }

    public static boolean isFullGroupName() {
        return Prefs.getInstance().getBoolean("fullGroupName", false);
    }

    public static boolean isPushEventCallback() {
        return Prefs.getInstance().getBoolean("pushEventCallback", false);
    }

    public static boolean isAutoPassGroupInvite() {
        return Prefs.getInstance().getBoolean("autoPassGroupInvite", true);
    }

    public static int getPostSendWaitSeconds() {
        return Prefs.getInstance().getInt("postSendWaitSeconds", 3);
    }

    public static int getOperationRetryCount() {
        return Prefs.getInstance().getInt("operationRetryCountValue", 3);
    }

    public static float getExpiredQueueCommandHours() {
        return Prefs.getInstance().prefs.getFloat("expiredQueueCommandHours", 24.0F);
    }

    public static boolean isAutoSwitchMessageFilters() {
        return Prefs.getInstance().getBoolean("autoSwitchMessageFilters", false);
    }

    public static void setAutoSwitchMessageFilters(boolean enabled) {
        Prefs.getInstance().putBoolean("autoSwitchMessageFilters", enabled, false);
    }
}
