/*
 * Keeps this device's automation settings in step with a remote config that is kept per account
 * and server scope. syncScope takes a fetched remote root and checks that it is still current.
 * When the scope changes, it restores the values saved for that scope. It then writes the remote
 * values into local preferences through applyConfigValues, saves a snapshot, and pushes local
 * defaults for keys the remote lacks. buildDefaultConfig reads the preferences back into the same
 * JSON shape, so applying and building round-trip. Writes go through pushConfig, which either
 * stores locally or queues a SaveConfigTask on one executor. The shared static state links these
 * steps, and listeners are called after each change.
 */
package app.automation;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.CompoundButton;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.bind.JsonTreeWriter;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import account.AccountSession;
import cn.cyranex.client.model.BackgroundTask;
import display.ScreenBrightness;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import okhttp3.OkHttpClient;
import util.Json;
import util.Prefs;

public final class ConfigSession {
    /**
     * Has three states: null means no config has been loaded for the current scope, TRUE means the
     * backend returned a config root, and FALSE means it returned none. pushConfig refuses to save
     * while this is null.
     */
    public static volatile Boolean remoteConfigPresent = null;
    public static final ConfigSession INSTANCE = new ConfigSession();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final BackgroundTask rateLimiter = new BackgroundTask(2);
    /**
     * A single thread runs every SaveConfigTask, so config writes execute one at a time in the
     * order they were submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(4, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .build();
    /**
     * syncScope drops any result whose version differs from this counter. pushConfig increments it
     * on every write that is not initializeOnly, so a fetch that began before a user edit cannot
     * overwrite that edit.
     */
    public static final AtomicLong scopeVersion = new AtomicLong();
    /**
     * A copy-on-write set lets notifyListeners iterate while listeners are added or removed.
     */
    public static final CopyOnWriteArraySet<Function0<Unit>> listeners = new CopyOnWriteArraySet<>();
    /**
     * Holds "scope:key" entries for default pushes still in flight. set.add returning false blocks
     * a duplicate push. The completion action (a lambda or KeyRemover) removes the entry.
     */
    public static final LinkedHashSet<String> pendingKeys = new LinkedHashSet<>();
    /**
     * The baseUrl|robotId scope whose remote config was last applied. It stays empty until the
     * first accepted syncScope.
     */
    public static volatile String currentScope = "";
    /**
     * The top-level keys of the last accepted remote root, or an empty set when the backend
     * returned none.
     */
    public static volatile Set<String> enabledKeys = Collections.emptySet();

    public static final class SessionExpiredException extends IllegalStateException {
        public SessionExpiredException() {
            super("\u767b\u5f55\u5df2\u8fc7\u671f");
        }
    }

    /**
     * Accepts the result only if scope still equals scopeKey() and version still equals
     * scopeVersion. Otherwise the account changed or a local edit happened while fetching, and the
     * result is ignored. A null root means the backend has no config for this scope.
     */
    public static void syncScope(final JsonObject root, final String scope, final long version) {
        if (!Objects.equals(scope, scopeKey()) || version != scopeVersion.get()) {
            return;
        }
        // Falls back to currentScope when last_scope was never stored. On a first run both are
        // empty, so the path below counts as "no scope switch".
        String prevScope = clientSettings().getString("last_scope", currentScope);
        // Written only once, from preferences as they are before any remote value is applied. It
        // is the fallback for scopes with no saved snapshot.
        if (!clientSettings().prefs.contains("device_baseline")) {
            clientSettings().putString("device_baseline", buildDefaultConfig().toString(), false);
        }
        // On a scope switch, the new scope's saved values (or the device baseline) are applied
        // before the remote root. This stops settings from the previous account surviving in keys
        // the remote omits. Example: prevScope "1|a" and scope "2|b" with no "values:2|b" means
        // the baseline is applied.
        if ((prevScope.length() > 0) && !Objects.equals(prevScope, scope)) {
            String saved = clientSettings().getString("values:" + scope, clientSettings().getString("device_baseline"));
            try {
                JsonObject parsed = (JsonObject) Json.fromJson(JsonObject.class, saved);
                applyConfigValues(parsed);
            } catch (Throwable error) {
                // Values saved for the scope are optional; a bad entry is skipped.
            }
        }
        // Taken after the restore but before the remote root is applied, so it holds the local
        // values to offer for keys the remote does not have.
        final JsonObject baseline = buildDefaultConfig();
        clientSettings().putString("last_scope", scope, false);
        currentScope = scope;
        remoteConfigPresent = Boolean.valueOf(root != null);
        // Copied into a new set so later changes to root do not alter enabledKeys.
        enabledKeys = root != null ? new LinkedHashSet<>(root.keySet()) : Collections.<String>emptySet();
        // With no remote root nothing is applied or snapshotted. The scope is still marked current
        // so pushConfig can take its local-only path.
        if (root == null) {
            notifyListeners();
            return;
        }
        applyConfigValues(root);
        // Rebuilt after applying the remote values, so the snapshot restored on a later switch
        // back to this scope holds the merged result.
        clientSettings().putString("values:" + scope, buildDefaultConfig().toString(), false);
        notifyListeners();
        // Defaults are pushed only when the scope is unchanged or this is the first sync. They are
        // never pushed right after a switch.
        if ((prevScope.length() > 0) && !Objects.equals(prevScope, scope)) {
            return;
        }
        // Push local defaults for every setting the remote config does not have yet.
        for (Map.Entry<String, JsonElement> entry : baseline.entrySet()) {
            final String key = entry.getKey();
            JsonElement defaultValue = entry.getValue();
            // These keys are never pushed as defaults here. groupQrCode is pushed separately by
            // syncGroupQrCode.
            if (Arrays.asList("encrypt", "replyStrategy", "groupQrCode").contains(key)) {
                continue;
            }
            if (!root.has(key)) {
                final String scopedKey = scope + ":" + key;
                // The key is prefixed with the scope so the same setting can be pending for two
                // accounts independently.
                if (pendingKeys.add(scopedKey)) {
                    // Mask 8 sets neither bit 4 nor bit 16, so initializeOnly stays true and the
                    // supplied completion is kept. With initializeOnly true, pushConfig does not
                    // bump scopeVersion and shows no toast when the config is not loaded.
                    submitConfig(INSTANCE, key, defaultValue.getAsJsonObject(), true, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            pendingKeys.remove(scopedKey);
                            return Unit.INSTANCE;
                        }
                    }, 8);
                }
            }
        }
    }

    /**
     * Only object-valued top-level entries are used. "enabled" counts only when it is a JSON
     * boolean, so a string "true" leaves that preference unchanged. Unknown fields fall through to
     * default and are ignored.
     */
    public static void applyConfigValues(JsonObject root) {
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            String field = entry.getKey();
            JsonElement value = entry.getValue();
            if (!(value instanceof JsonObject)) {
                continue;
            }
            JsonObject v = value.getAsJsonObject();
            Boolean enabled = null;
            if (v.has("enabled")) {
                if (v.get("enabled") instanceof JsonPrimitive && v.get("enabled").getAsJsonPrimitive().isBoolean()) {
                    enabled = Boolean.valueOf(v.get("enabled").getAsBoolean());
                }
            }
            // Most cases copy enabled into a boolean preference of the same name. The cases that
            // rename the key, convert the value, or clamp extra fields are commented below.
            switch (field) {
                case "checkUpdate": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("checkUpdate", enabled.booleanValue(), false);
                    }
                    break;
                }
                case "autoPassFriendRequest": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("autoPassFriendRequest", enabled.booleanValue(), false);
                    }
                    break;
                }
                case "pushEventCallback": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("pushEventCallback", enabled.booleanValue(), false);
                    }
                    break;
                }
                case "autoPublishComment": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("autoPublishComment", enabled.booleanValue(), false);
                    }
                    break;
                }
                case "autoCloseNewMessageNotice": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("autoCloseNewMessageNotice", enabled.booleanValue(), false);
                    }
                    break;
                }
                case "showFlowWindow": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("showFlowWindow", enabled.booleanValue(), false);
                    }
                    break;
                }
                case "autoRejectIncomingCalls": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("autoRejectIncomingCalls", enabled.booleanValue(), false);
                    }
                    break;
                }
                case "oldDevice": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("oldDevice", enabled.booleanValue(), false);
                    }
                    break;
                }
                case "emulatorCompatibility": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("emulatorCompatibility", enabled.booleanValue(), false);
                    }
                    break;
                }
                case "autoPassGroupInvite": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("autoPassGroupInvite", enabled.booleanValue(), false);
                    }
                    break;
                }
                case "groupSenderAssistant": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("groupSenderAssistant", enabled.booleanValue(), false);
                    }
                    break;
                }
                case "reportFullTitleList": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("reportFullTitleList", enabled.booleanValue(), false);
                    }
                    break;
                }
                case "pushImage": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("pushImage", enabled.booleanValue(), false);
                    }
                    break;
                }
                case "groupQrCode": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("groupQrCode", enabled.booleanValue(), false);
                    }
                    break;
                }
                case "fullGroupName": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("fullGroupName", enabled.booleanValue(), false);
                    }
                    break;
                }
                case "replyStrategy": {
                    if (!v.has("value")) {
                        break;
                    }
                    // -1 on the remote side is stored as 0 locally, anything else as 1.
                    int strategy = v.get("value").getAsInt() == -1 ? 0 : 1;
                    // Prefs.putInt takes the value first and the key second. The reverse mapping
                    // is in buildDefaultConfig: 0 becomes -1 and everything else becomes 1.
                    Prefs.getInstance().putInt(strategy, "replyStrategy");
                    break;
                }
                case "encrypt": {
                    if (enabled != null) {
                        // Stored as the int preference encryptType, 1 or 0. buildDefaultConfig
                        // reports enabled only when it reads back 1.
                        final int encryptType = enabled.booleanValue() ? 1 : 0;
                        Prefs.getInstance().putInt(encryptType, "encryptType");
                    }
                    break;
                }
                case "autoReply": {
                    if (enabled != null) {
                        final int autoReply = enabled.booleanValue() ? 1 : 0;
                        Prefs.getInstance().putInt(autoReply, "autoReply");
                    }
                    break;
                }
                case "operationRetry": {
                    if (enabled != null) {
                        // Stored under a different preference name, customOperationRetryCount.
                        Prefs.getInstance().putBoolean("customOperationRetryCount", enabled.booleanValue(), false);
                    }
                    if (v.has("count")) {
                        final int count = v.get("count").getAsInt();
                        // A negative count is stored as 0. For example -3 becomes 0, and 5 stays
                        // 5.
                        Prefs.getInstance().putInt(count >= 0 ? count : 0, "operationRetryCountValue");
                    }
                    break;
                }
                case "skipExpiredQueueCommand": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("skipExpiredQueueCommand", enabled.booleanValue(), false);
                    }
                    if (v.has("hours")) {
                        float hours = v.get("hours").getAsFloat();
                        // A negative hour value is stored as 0.0. Any fractional value is kept as
                        // a float.
                        if (hours < 0.0F) {
                            hours = 0.0F;
                        }
                        Prefs.getInstance().prefs.edit().putFloat("expiredQueueCommandHours", hours).apply();
                    }
                    break;
                }
                case "postSendWait": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("postSendWaitEnabled", enabled.booleanValue(), false);
                    }
                    if (v.has("seconds")) {
                        final int seconds = v.get("seconds").getAsInt();
                        // Clamped to the range 1..60. For example 0 becomes 1, 90 becomes 60, and
                        // 15 stays 15.
                        Prefs.getInstance().putInt(Math.max(1, Math.min(seconds, 60)), "postSendWaitSeconds");
                    }
                    break;
                }
                case "useTime": {
                    if (enabled != null) {
                        Prefs.getInstance().putBoolean("useTimeEnabled", enabled.booleanValue(), false);
                    }
                    for (Pair<String, String> pair : Arrays.asList(new Pair<>("start", "startUseTime"), new Pair<>("end", "endUseTime"))) {
                        final String key = pair.getFirst();
                        final String prefix = pair.getSecond();
                        if (!v.has(key)) {
                            continue;
                        }
                        // Accepts only a two-digit hour, 00:00 through 23:59. "07:45" stores
                        // startUseTimeHour 7 and startUseTimeMinute 45, while "7:45" or "24:00"
                        // leaves both preferences unchanged.
                        Pattern pattern = Pattern.compile("([01][0-9]|2[0-3]):[0-5][0-9]");
                        if (pattern.matcher(v.get(key).getAsString()).matches()) {
                            final String[] parts = v.get(key).getAsString().split(":");
                            Prefs.getInstance().putInt(Integer.parseInt(parts[0]), prefix + "Hour");
                            Prefs.getInstance().putInt(Integer.parseInt(parts[1]), prefix + "Minute");
                        }
                    }
                    break;
                }
                case "autoDimScreen": {
                    if (enabled != null) {
                        final boolean autoDim = enabled.booleanValue();
                        Context context = Utils.getApp();
                        context.getSharedPreferences("auto_brightness", 0).edit().putBoolean("enabled", autoDim).apply();
                        // Auto-adjust is switched off while auto-dim is on and switched back on
                        // when auto-dim is off.
                        ScreenBrightness.setAutoAdjust(!autoDim);
                        if (autoDim) {
                            AutoBrightness.reschedule();
                        } else {
                            // Turning auto-dim off cancels any pending dim runnable and passes
                            // -1.0 to setBrightness.
                            AutoBrightness.handler.removeCallbacks(AutoBrightness.dimRunnable);
                            ScreenBrightness.setBrightness(-1.0F);
                        }
                    }
                    if (v.has("seconds")) {
                        Context context2 = Utils.getApp();
                        final int seconds = v.get("seconds").getAsInt();
                        // A delay outside 1..86400 seconds throws. This aborts the remaining
                        // entries and skips the oldDevice and showFlowWindow steps after the loop.
                        if (seconds < 1 || seconds >= 86401) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        context2.getSharedPreferences("auto_brightness", 0).edit().putInt("delay_seconds", seconds).apply();
                        ScreenBrightness.setBrightness(-1.0F);
                        AutoBrightness.reschedule();
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Runs after the loop and reads the stored preference, so the delays are recomputed
        // whenever the key is present, even without a valid enabled value. With oldDevice on,
        // 5000/1000/500 ms become 7500/1500/750.
        if (root.has("oldDevice")) {
            final double factor = Prefs.getInstance().getBoolean("oldDevice", false) ? 1.5 : 1.0;
            AccountSession.baseDelayMs = (long) (5000L * factor);
            AccountSession.shortDelayMs = (long) (1000L * factor);
            AccountSession.minDelayMs = (long) (500L * factor);
        }
        // The window is shown or hidden only when the root names this key. Failures are caught and
        // logged so they do not abort the caller's sync.
        if (root.has("showFlowWindow")) {
            try {
                if (Prefs.getInstance().getBoolean("showFlowWindow", true)) {
                    FlowWindowStarter.start();
                } else {
                    FlowWindowStarter.hide();
                }
            } catch (Throwable error) {
                com.blankj.utilcode.util.LogUtils.w("\u60ac\u6d6e\u7a97\u914d\u7f6e\u5df2\u4fdd\u5b58\uff0c\u7cfb\u7edf\u6743\u9650\u6216\u754c\u9762\u72b6\u6001\u672a\u5c31\u7eea", error);
            }
        }
    }

    /**
     * Reads current local values into the shape applyConfigValues consumes, with one object per
     * setting. Each preference has its own default, for example checkUpdate true and groupQrCode
     * false. syncScope uses this both as the baseline and as the per-scope snapshot.
     */
    public static JsonObject buildDefaultConfig() {
        final JsonObject root = new JsonObject();
        root.add("autoReply", buildObject(new Pair<>("enabled", (AccountSession.getAutoReplyMode() == 1) ? Boolean.TRUE : Boolean.FALSE)));
        root.add("encrypt", buildObject(new Pair<>("enabled", ((Prefs.getInstance().getInt("encryptType", 0) == 1) ? Boolean.TRUE : Boolean.FALSE))));
        root.add("replyStrategy", buildObject(new Pair<>("value", ((Prefs.getInstance().getInt("replyStrategy", 1) == 0) ? -1 : 1))));
        root.add("autoCloseNewMessageNotice", buildObject(new Pair<>("enabled", Prefs.getInstance().getBoolean("autoCloseNewMessageNotice", true))));
        root.add("autoRejectIncomingCalls", buildObject(new Pair<>("enabled", AccountSession.isAutoRejectIncomingCalls())));
        root.add("showFlowWindow", buildObject(new Pair<>("enabled", Prefs.getInstance().getBoolean("showFlowWindow", true))));
        root.add("checkUpdate", buildObject(new Pair<>("enabled", Prefs.getInstance().getBoolean("checkUpdate", true))));
        root.add("fullGroupName", buildObject(new Pair<>("enabled", AccountSession.isFullGroupName())));
        root.add("groupQrCode", buildObject(new Pair<>("enabled", Prefs.getInstance().getBoolean("groupQrCode", false))));
        root.add("pushImage", buildObject(new Pair<>("enabled", Prefs.getInstance().getBoolean("pushImage", false))));
        root.add("pushEventCallback", buildObject(new Pair<>("enabled", AccountSession.isPushEventCallback())));
        root.add("autoPublishComment", buildObject(new Pair<>("enabled", Prefs.getInstance().getBoolean("autoPublishComment", true))));
        root.add("oldDevice", buildObject(new Pair<>("enabled", Prefs.getInstance().getBoolean("oldDevice", false))));
        root.add("emulatorCompatibility", buildObject(new Pair<>("enabled", Prefs.getInstance().getBoolean("emulatorCompatibility", false))));
        root.add("autoPassFriendRequest", buildObject(new Pair<>("enabled", Prefs.getInstance().getBoolean("autoPassFriendRequest", true))));
        root.add("autoPassGroupInvite", buildObject(new Pair<>("enabled", AccountSession.isAutoPassGroupInvite())));
        root.add("groupSenderAssistant", buildObject(new Pair<>("enabled", Prefs.getInstance().getBoolean("groupSenderAssistant", true))));
        root.add("reportFullTitleList", buildObject(new Pair<>("enabled", Prefs.getInstance().getBoolean("reportFullTitleList", true))));
        final Prefs openCache = Prefs.getInstance();
        // Formats each time as two-digit HH:mm, defaulting to 08:00 and 22:00. The pattern in
        // applyConfigValues accepts this form.
        root.add("useTime", buildObject(new Pair<>("enabled", Prefs.getInstance().getBoolean("useTimeEnabled", false)), new Pair<>("start", String.format("%02d:%02d", openCache.getInt("startUseTimeHour", 8), openCache.getInt("startUseTimeMinute", 0))), new Pair<>("end", String.format("%02d:%02d", openCache.getInt("endUseTimeHour", 22), openCache.getInt("endUseTimeMinute", 0)))));
        Application application = Utils.getApp();
        Boolean autoDimEnabled = AutoBrightness.isEnabled(application);
        Application application1 = Utils.getApp();
        root.add("autoDimScreen", buildObject(new Pair<>("enabled", autoDimEnabled), new Pair<>("seconds", AutoBrightness.getDelaySeconds(application1))));
        root.add("postSendWait", buildObject(new Pair<>("enabled", Prefs.getInstance().getBoolean("postSendWaitEnabled", false)), new Pair<>("seconds", AccountSession.getPostSendWaitSeconds())));
        root.add("operationRetry", buildObject(new Pair<>("enabled", Prefs.getInstance().getBoolean("customOperationRetryCount", true)), new Pair<>("count", AccountSession.getOperationRetryCount())));
        root.add("skipExpiredQueueCommand", buildObject(new Pair<>("enabled", Prefs.getInstance().getBoolean("skipExpiredQueueCommand", true)), new Pair<>("hours", AccountSession.getExpiredQueueCommandHours())));
        return root;
    }

    /**
     * Pairs keep their order in a LinkedHashMap, and a repeated key keeps its last value. Gson
     * writes the map into a JsonTreeWriter, so the JsonObject is built directly with no string
     * round-trip.
     */
    public static JsonObject buildObject(Pair<String, ?>... pairs) {
        final Gson json = Json.gson();
        final Map<String, Object> map = new LinkedHashMap<>();
        for (Pair<String, ?> pair : pairs) {
            map.put(pair.getFirst(), pair.getSecond());
        }
        final Class<?> type = map.getClass();
        final JsonTreeWriter writer = new JsonTreeWriter();
        json.toJson(map, type, writer);
        return writer.get().getAsJsonObject();
    }

    public static boolean isGroupQrCodeSynced() {
        // True only when the remote config accepted for the current scope contains groupQrCode.
        return Objects.equals(currentScope, scopeKey()) && enabledKeys.contains("groupQrCode");
    }

    public final void syncGroupQrCode() {
        // Runs only after a remote config was found for the current scope. When the backend has
        // none, or nothing is loaded yet, it does nothing.
        if (!Objects.equals(currentScope, scopeKey()) || !Objects.equals(remoteConfigPresent, Boolean.TRUE)) {
            return;
        }
        if (isGroupQrCodeSynced()) {
            return;
        }
        final String scopedKey = scopeKey() + ":groupQrCode";
        // Pushes the local value once per scope while it is pending, with the same initializeOnly
        // setting as the defaults in syncScope. KeyRemover clears the pending entry when the push
        // completes.
        if (pendingKeys.add(scopedKey)) {
            submitConfig(this, "groupQrCode", buildObject(new Pair<>("enabled", Prefs.getInstance().getBoolean("groupQrCode", false))), true, new KeyRemover(scopedKey), 8);
        }
    }

    public final void updateConfig(String field, Pair<String, ?>... value) {
        // Mask 28 sets bits 4 and 16, so this is a full user edit with initializeOnly false and a
        // no-op completion. It bumps scopeVersion and can show toasts.
        submitConfig(this, field, buildObject(Arrays.copyOf(value, value.length)), false, null, 28);
    }

    public static void pushConfig(final String field, final JsonObject value, final boolean initializeOnly, final boolean ignoreResponse, final Function0 action) {
        final String scope = scopeKey();
        // Nothing is saved when no config is loaded for this scope. The action still runs so
        // callers waiting on it, such as pending-key cleanup, always finish.
        if (!Objects.equals(currentScope, scope) || remoteConfigPresent == null) {
            if (!initializeOnly) {
                ToastUtils.showLong("\u8bf7\u5148\u8bfb\u53d6\u673a\u5668\u4eba\u914d\u7f6e\uff0c\u672a\u4fdd\u5b58\u4fee\u6539");
            }
            action.invoke();
            return;
        }
        // When the backend has no config support, every field except replyStrategy is applied only
        // to local preferences. replyStrategy goes on to the separate robotInfo/update path.
        if (Objects.equals(remoteConfigPresent, Boolean.FALSE) && !Objects.equals(field, "replyStrategy")) {
            JsonObject localRoot = new JsonObject();
            localRoot.add(field, value);
            applyConfigValues(localRoot);
            notifyListeners();
            ToastUtils.showLong("\u5df2\u4fdd\u5b58\u5230\u672c\u673a\uff0c\u5f53\u524d\u540e\u7aef\u672a\u652f\u6301\u914d\u7f6e\u540c\u6b65");
            action.invoke();
            return;
        }
        if (!initializeOnly) {
            // Bumping the version invalidates any syncScope fetch already in flight for this
            // scope. Initialization pushes skip the bump because they come from syncScope itself.
            scopeVersion.incrementAndGet();
        }
        final boolean useReplyStrategyEndpoint = Objects.equals(remoteConfigPresent, Boolean.FALSE) && Objects.equals(field, "replyStrategy");
        final String path = useReplyStrategyEndpoint ? "/robot/robotInfo/update" : "/robot/robotInfo/config/update";
        // initializeOnly is sent to the server as a query parameter appended to the built URL.
        final String url = RobotConfigUrlBuilder.build(AccountSession.baseUrl(), path, AccountSession.robotId(), false) + "&initializeOnly=" + initializeOnly;
        final LinkedHashMap authFields = LoginClient.authHeaders();
        // Snapshot of the auth fields for the background task
        final int size = authFields.size();
        final Map headers;
        // Copies the current auth fields into a separate map, so changes to authFields after this
        // call do not reach the queued task.
        if (size == 0) {
            headers = Collections.emptyMap();
        } else if (size == 1) {
            Map.Entry first = (Map.Entry) authFields.entrySet().iterator().next();
            headers = Collections.singletonMap(first.getKey(), first.getValue());
        } else {
            headers = new LinkedHashMap<>(authFields);
        }
        // The task carries the scope captured at the start of this call, not the scope current
        // when it runs.
        executor.execute(new SaveConfigTask(useReplyStrategyEndpoint, url, headers, value, field, scope, ignoreResponse, action, initializeOnly));
    }

    public static void bindSwitch(CompoundButton button, final String key) {
        // The listener is removed before setChecked so setting the initial state does not fire
        // ToggleEnabledListener and push a write.
        button.setOnCheckedChangeListener(null);
        final JsonElement config = buildDefaultConfig().get(key);
        // Reads the state from a freshly built local config. A missing key or a missing enabled
        // value shows the switch unchecked.
        button.setChecked(config != null && config.getAsJsonObject().get("enabled") != null ? config.getAsJsonObject().get("enabled").getAsBoolean() : false);
        button.setOnCheckedChangeListener(new ToggleEnabledListener(button, key));
    }

    public static void notifyListeners() {
        // Listeners run synchronously on the caller's thread, in the order the set holds them.
        for (final Function0<Unit> listener : listeners) {
            listener.invoke();
        }
    }

    public static Prefs clientSettings() {
        // A separate preferences file that holds last_scope, device_baseline and the per-scope
        // "values:<scope>" snapshots.
        return Prefs.open("client_settings");
    }

    public static String scopeKey() {
        // Combines the backend base URL and the robot id into one key, for example "http://h|r7".
        // It is compared against currentScope throughout.
        return AccountSession.baseUrl() + "|" + AccountSession.robotId();
    }

    // Bit 4 of the mask defaults initializeOnly to false, bit 16 defaults the action to a no-op.
    public static void submitConfig(ConfigSession session, String field, JsonObject value, boolean initializeOnly, Function0 action, int mask) {
        if ((mask & 4) != 0) {
            initializeOnly = false;
        }

        if ((mask & 16) != 0) {
            action = EmptyAction.INSTANCE;
        }

        // Calls from here always pass ignoreResponse as false. For example, mask 8 keeps both
        // supplied arguments, and mask 28 replaces both.
        pushConfig(field, value, initializeOnly, false, action);
    }
}
