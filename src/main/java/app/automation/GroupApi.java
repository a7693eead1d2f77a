/*
 * Sends the robot's HTTP reports, update checks, configuration fetches and file uploads. Each
 * sender builds a JSON body, copies the headers from LoginClient.authHeaders() onto a Get or Post
 * request, and passes a listener to execute(). On HTTP 401, the listeners written here log in once
 * again with the stored account and password, then call the same method with retried set to true.
 * fetchRobotConfig stores the event-callback switch and URL that later reports read from
 * AccountSession, so a config refresh changes whether and where events go. recentHashes is the
 * only mutable state held here, and it is guarded by locking on itself.
 */
package app.automation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import cn.cyranex.client.activity.AppUpdateActivity;
import cn.cyranex.client.model.AppUpdate;
import cn.cyranex.client.model.DeviceResourceBean;
import cn.cyranex.client.model.MeetingInfo;
import cn.cyranex.client.model.MyConfigBean;
import cn.cyranex.client.model.network.CheckUpdateResult;
import cn.cyranex.client.model.network.GetMyConfigResult;

import account.AccountSession;
import app.callback.ResponseCallback;
import app.net.ContentTypes;
import app.net.HttpResponse;
import app.prefs.PrefKeys;
import app.request.GetRequest;
import app.request.PostRequest;
import app.util.LogBuilder;
import app.util.TextFormats;
import app.wework.GroupIdentityFailureReporter;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import cn.cyranex.client.R;

import java.io.File;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONObject;

import util.Json;
import util.Prefs;

/**
 * Every member is static, so all state lives in recentHashes and in the AccountSession, Prefs and
 * ConfigSession values these methods read and write.
 */
public final class GroupApi {

    // 发送失败事件去重集合（保存最近 128 条上报内容的 SHA-256 摘要）
    public static final LinkedHashSet<String> recentHashes = new LinkedHashSet<>();

    /**
     * Character cap that truncateForLog applies to response bodies before logging; the
     * image-callback handlers are its users here.
     */
    private static final int MAX_RESPONSE_LOG_LENGTH = 2000;

    /**
     * Reports a failed-send marker next to a message, at most once per distinct event. titleParts
     * holds the chat title parts and roomType selects group handling. content becomes the optional
     * content, while str3, accurateAtContext, mention and occurrence only feed the duplicate check
     * and are never sent. Nothing happens when event callbacks are off or the URL is blank. Any
     * exception inside is logged and swallowed, so callers never see a failure.
     */
    public static void reportSendFailedEvent(ArrayList<String> titleParts, int roomType, int textType, String content, String accurateAtContext, String mention, int occurrence, String str3) {
        if (AccountSession.isEventCallbackEnabled() && !StringsKt.isBlank(AccountSession.eventCallbackUrl())) {
            try {
                // Trimming first means entries that differ only in surrounding whitespace compare
                // equal in the filter below; sizeOrDefault only sets the initial capacity.
                ArrayList<String> trimmedParts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(titleParts, 10));
                for (String part : titleParts) {
                    trimmedParts.add(StringsKt.trim((CharSequence) part).toString());
                }

                List<String> nameParts = new ArrayList<>();
                for (String s : trimmedParts) {
                    // Blank entries and the two marker literals, one with a full-width at sign and
                    // one with an ASCII at sign, are dropped before any name is picked.
                    if (s.length() > 0 && !Objects.equals(s, "＠微信") && !Objects.equals(s, "@微信")) {
                        nameParts.add(s);
                    }
                }

                // roomType 为 1 或 3 时按群聊处理
                boolean isGroupChat = (roomType == 1 || roomType == 3);
                JSONObject data = new JSONObject();
                // 群聊取最后一项作为群名，否则取第一项
                String groupName = isGroupChat ? CollectionsKt.lastOrNull(nameParts) : CollectionsKt.firstOrNull(nameParts);
                // Example: ["  Sales  ", marker, "Team A"] filters to ["Sales", "Team A"]. With
                // roomType 1 this sends groupName "Team A" and groupRemark "Sales". With roomType
                // 2 it sends groupName "Sales" and an empty groupRemark.
                data.put("groupName", groupName != null ? groupName : "");
                // 群聊且有多项时取第一项作为群备注，否则为空
                data.put("groupRemark", isGroupChat && nameParts.size() > 1 ? CollectionsKt.first(nameParts) : "");
                // 群聊场景记录群备注
                if (isGroupChat) {
                    // The recorded remark follows the same rule as the groupRemark field, so a
                    // one-entry group list records an empty string; non-group rooms record
                    // nothing.
                    GroupIdentityFailureReporter.recordFailedRemark(nameParts.size() > 1 ? CollectionsKt.first(nameParts) : "");
                }
                data.put("roomType", roomType);
                // Type 111 marks a send-failure event; errorReason is a fixed text and does not
                // depend on the input.
                data.put("type", 111);
                data.put("textType", textType);
                data.put("errorReason", "检测到企业微信消息旁的发送失败标记(红色感叹号)");

                // 只有非空时才放入 content 字段
                if (!StringsKt.isBlank(content)) {
                    // A blank content leaves the content key out entirely rather than sending an
                    // empty value.
                    data.put("content", content);
                }

                // 计算上报内容的 SHA-256 用于去重
                List hashingContext = CollectionsKt.listOf(AccountSession.eventCallbackUrl(), AccountSession.robotId(), roomType,
                        StringsKt.trim((CharSequence) str3).toString(), textType, content, accurateAtContext, mention, occurrence);
                // The hash input mixes the target URL and robotId with every argument. The same
                // failure sent to another callback URL or robot therefore counts as new. A change
                // only in str3, accurateAtContext, mention or occurrence also counts as new, even
                // though the payload would look identical.
                String rawJsonToHash = Json.toJson(hashingContext);
                String hashString = encodeSha256(rawJsonToHash);

                // The check, the insert and the trimming share one lock on the set, so two threads
                // reporting the same event cannot both pass. When add returns false the hash is
                // already stored; its position is not refreshed, so it still ages out in its
                // original insertion order.
                synchronized (recentHashes) {
                    // 如果该事件哈希已上报过，直接返回
                    if (!recentHashes.add(hashString)) {
                        return;
                    }
                    // 维持集合最近 128 条，移除最早添加的
                    while (recentHashes.size() > 128) {
                        // LinkedHashSet iterates in insertion order, so firstElement is the oldest
                        // hash, and the loop keeps the newest 128. Example: with 128 stored, a new
                        // hash makes 129 and the oldest one is removed.
                        recentHashes.remove(CollectionsKt.first(recentHashes));
                    }
                }
                LogUtils.d("发送失败事件回调请求数据: " + data);
                // The hash is handed to the result listener with the request. postCallback
                // re-checks the switch and that the URL still matches the configured one, and
                // reports false to this listener when either check fails.
                postCallback(AccountSession.eventCallbackUrl(), new UnregisterNameAction(hashString), data, false);
            } catch (Exception e) {
                // This catch covers everything from trimming the list and building the JSON to
                // starting the request.
                LogUtils.e("发送失败事件回调异常", e);
            }
        }
    }

    /**
     * 存储空间使用率预警事件上报
     *
     * @param alertDate      预警日期
     * @param totalBytes     总空间（字节）
     * @param availableBytes 可用空间（字节）
     * @param eventTime      事件时间戳（毫秒）
     */
    public static void reportStorageAlert(String alertDate, long totalBytes, long availableBytes, long eventTime) {
        // Every alert gets a fresh random eventId, so repeated alerts for the same date are not
        // merged here.
        String robotId = AccountSession.robotId();
        String eventId = UUID.randomUUID().toString();

        LinkedHashMap eventData = MapsKt.linkedMapOf(
                new Pair<>("type", 110),
                new Pair<>("robotId", robotId),
                new Pair<>("eventTime", eventTime),
                new Pair<>("eventId", eventId)
        );

        eventData.put("message", "设备存储使用率已达到95%，请及时清理磁盘空间");
        eventData.put("alertDate", alertDate);
        // The threshold and the message are constants, and nothing here compares the real usage
        // with 95, so the caller decides when an alert is due.
        eventData.put("thresholdPercent", 95);
        eventData.put("totalBytes", totalBytes);
        // Example for usedPercent: totalBytes 100 GB with 4 GB available gives (100 - 4) / 100 *
        // 100 = 96.0.
        eventData.put("availableBytes", availableBytes);
        // 统一转 double 再除法，避免整数除法精度丢失
        eventData.put("usedPercent", ((double) (totalBytes - availableBytes) / (double) totalBytes) * 100d);

        // 走通用事件回调渠道上报
        reportEvent(eventData);
    }

    /**
     * Writes one log line for a failed callback request; the report handlers call it before
     * deciding on a retry. configuredTarget is the URL the caller passed, while the actual target
     * is read back from the call. The two differ when x- parameters were moved into headers, or
     * when no request was built.
     */
    public static void logHttpFailure(String configuredTarget, HttpResponse<String> response) {
        Call call = response.rawCall;
        // Each step of the chain is null-checked so that a response without a built request logs a
        // placeholder instead of throwing inside an error handler.
        String actualTarget = call != null && call.request() != null && call.request().url() != null
            ? call.request().url().toString()
            : null;
        // Only the part of the robot id before the first '?' is logged.
        LogUtils.e("事件回调HTTP失败 robotId=" + StringsKt.substringBefore(AccountSession.robotId(), '?', AccountSession.robotId()) +
            " configuredTarget=" + LogTargets.describe(configuredTarget) +
            " actualTarget=" + (actualTarget == null ? "<request-not-built>" : LogTargets.describe(actualTarget)) +
            " httpCode=" + response.code() +
            " rawCallPresent=" + (call != null) +
            " canceled=" + (call != null && call.isCanceled()) +
            " error=" + compactThrowableForLog(response.exception));
    }

    /**
     * Turns an exception chain into a bounded log string. It follows getCause() through at most
     * six distinct throwables and prints each class name, a scrubbed message and the first eight
     * stack frames. The result is cut to 6000 characters, and null gives a fixed placeholder.
     */
    private static String compactThrowableForLog(Throwable throwable) {
        if (throwable == null) {
            return "<no-exception>";
        }
        StringBuilder builder = new StringBuilder();
        // An identity set, not equals, detects a cause chain that loops back to an earlier
        // throwable, which ends the walk instead of repeating it.
        Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        Throwable current = throwable;
        // The walk stops at the end of the chain, after six throwables, or at the first throwable
        // already seen, whichever comes first.
        while (current != null && seen.size() < 6 && seen.add(current)) {
            if (builder.length() > 0) {
                builder.append("\ncausedBy=");
            }
            builder.append(current.getClass().getName()).append(": ");
            String message = current.getMessage();
            // URLs are replaced first. Then, for any name ending in token, secret, password or
            // authorization (or the bare name key) followed by = or :, the value up to the next
            // space, comma or semicolon is replaced, ignoring case. Example: "apiToken=abc123,
            // retry" becomes "apiToken=<redacted>, retry".
            builder.append(message == null ? "" : message
                .replaceAll("(?i)https?://[^\\s\\\"<>]+", "<url>")
                .replaceAll("(?i)((?:[\\w-]*(?:token|secret|password|authorization)|key)\\s*[:=]\\s*)[^\\s,;]+", "$1<redacted>"));
            StackTraceElement[] elements = current.getStackTrace();
            for (int index = 0, limit = Math.min(elements.length, 8); index < limit; index++) {
                builder.append("\n at ").append(elements[index]);
            }
            current = current.getCause();
        }
        // The 6000-character cut applies once to the whole text, so one long first throwable can
        // push its causes out entirely.
        return builder.length() > 6000 ? builder.substring(0, 6000) : builder.toString();
    }

    /**
     * Requests the callback settings for the current robot. The scope key is read before the
     * request starts and given to SyncToggleCallback, so the listener gets the scope as it was at
     * request time. fetchRobotConfig calls this only after applying client settings.
     */
    public static void fetchCallbackConfig() {
        String scopeKey = ConfigSession.scopeKey();
        String url = RobotConfigUrlBuilder.build(AccountSession.baseUrl(), "/robot/robotInfo/callBack/get", AccountSession.robotId(), false);
        GetRequest<String> request = new GetRequest<>(url);
        // Auth headers are copied onto the request one at a time; every request method in this
        // class follows the same pattern.
        Iterator it2 = LoginClient.authHeaders().entrySet().iterator();
        while (it2.hasNext()) {
            Map.Entry entry = (Map.Entry) it2.next();
            request.header((String) entry.getKey(), (String) entry.getValue());
        }
        request.execute(new SyncToggleCallback(scopeKey));
    }

    /**
     * 检查更新（自动检查时受 checkUpdate 开关控制）
     *
     * @param enabled 是否为自动检查（true 时检查 checkUpdate 开关，关闭则跳过）
     * @param flags   默认参数掩码，第 2 位置位时 enabled 取默认值 false
     */
    public static void checkUpdateIfEnabled(boolean enabled, int flags) {
        // Bit 2 of flags is a default-argument mask: when set, the passed enabled value is ignored
        // and treated as false. Example: (true, 2) skips the preference and runs checkUpdate(null,
        // false, false). (true, 0) reads the checkUpdate preference, which counts as true when
        // unset.
        if ((flags & 2) != 0) {
            enabled = false;
        }
        if (enabled) {
            if (!Prefs.getInstance().getBoolean("checkUpdate", true)) {
                LogUtils.i("已配置跳过自动更新检查");
                return;
            }
        }
        // A manual check, with enabled false, always reaches the server whatever the preference
        // says.
        checkUpdate(null, enabled, false);
    }

    /**
     * 检查更新
     *
     * @param url          更新接口URL，为null时使用默认URL
     * @param checkUpdate  是否为自动检查（重新登录后重试时原样传递）
     * @param retried      是否已经重试过（防止无限循环）
     */
    public static void checkUpdate(String url, boolean checkUpdate, boolean retried) {
        // With a null url the endpoint is baseUrl, then /appUpdate/checkUpdate/, then the app_name
        // string resource. The url argument, null or not, is passed unchanged to the retry after a
        // new login.
        String targetUrl = url != null ? url : AccountSession.baseUrl() + "/appUpdate/checkUpdate/" + Utils.getApp().getString(R.string.app_name);
        GetRequest<String> request = new GetRequest<>(targetUrl);
        for (Map.Entry<String, String> entry : LoginClient.authHeaders().entrySet()) {
            request.header(entry.getKey(), entry.getValue());
        }
        request.execute(new ResponseCallback() {
            @Override
            public void onError(HttpResponse<String> httpResponse) {
                // 401 时重新登录后自动重试本次检查更新
                if (httpResponse.code() == 401 && !retried
                        && AccountSession.canAutoRelogin()) {
                    // A new login and retry happen at most once per chain: the retry passes
                    // retried true, so a second 401 falls through to the failure toast. A blank
                    // account or password, or canAutoRelogin returning false, also falls through.
                    // The other retrying handlers here use the same pattern.
                    String dtId = AccountSession.account();
                    String password = AccountSession.password();
                    if (!StringsKt.isBlank(dtId) && !StringsKt.isBlank(password)) {
                        LogUtils.i("收到401响应，自动重新登录...");
                        // The login callback receives the success flag and the server message. The
                        // lambda returns Unit.INSTANCE to satisfy the callback type.
                        LoginClient.login(dtId, password, (ok, msg) -> {
                            boolean success = (Boolean) ok;
                            String message = (String) msg;
                            if (success) {
                                LogUtils.i("重新登录成功，重试请求");
                                checkUpdate(url, checkUpdate, true);
                            } else {
                                LogUtils.e(LogBuilder.concat("重新登录失败: ", message));
                                ToastUtils.showShort("登录失败，请检查账号密码");
                            }
                            return Unit.INSTANCE;
                        });
                        // Returning here skips the failure toast; the login callback reports the
                        // outcome later.
                        return;
                    }
                }
                // This is reached for non-401 errors, for a 401 that cannot be retried, and from
                // onSuccess when the body could not be used. The network toast therefore also
                // covers unusable bodies.
                ToastUtils.showShort("网络请求失败，请稍后重试！");
                LogUtils.e(LogBuilder.begin("检查更新失败，响应码: ").append(httpResponse.code()).toString());
            }

            @Override
            public void onSuccess(HttpResponse<String> response) {
                try {
                    CheckUpdateResult apiResponse = (CheckUpdateResult) Json.fromJson(CheckUpdateResult.class, response.body);
                    // The body's own code is separate from the HTTP status. Code 500 shows the
                    // server message and stops without onError, and code 200 is handled below. Any
                    // other code, or a parse exception, ends in onError.
                    if (apiResponse.code != null && apiResponse.code == 500) {
                        ToastUtils.showShort(apiResponse.message);
                        return;
                    }
                    // 请求成功
                    if (apiResponse.code != null && apiResponse.code == 200) {
                        LogUtils.i(apiResponse.data);

                        AppUpdate appUpdate = apiResponse.data;
                        // A 200 body with no data returns silently, with no toast.
                        if (appUpdate != null) {
                            // 判断版本是否需要更新
                            int currentVersion = AppUtils.getAppVersionCode();
                            // Only a strictly higher server version opens the update screen.
                            // Example: installed 41 and server 42 launches it; 42 against 42 shows
                            // the no-update toast.
                            if (currentVersion < appUpdate.getVersionCode().intValue()) {
                                Context context = Utils.getApp();
                                Intent intent = new Intent(context, AppUpdateActivity.class);
                                intent.putExtra("app_update", appUpdate);
                                // Android needs NEW_TASK when startActivity is called on a context
                                // that is not an Activity. SINGLE_TOP reuses the screen when it is
                                // already on top instead of stacking a copy.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(intent);
                            } else {
                                String text;
                                try {
                                    text = TextFormats.format(Utils.getApp().getString(cn.cyranex.client.R.string.update_no_update), null);
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                    // A missing string resource makes the toast fall back to the
                                    // resource id number as text instead of failing.
                                    text = String.valueOf(cn.cyranex.client.R.string.update_no_update);
                                }
                                ToastUtils.showShort(text);
                            }
                        }
                        return;
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }

                // 数据异常或请求失败
                onError(response);
            }
        });
    }

    /**
     * 获取机器人配置
     *
     * @param showError 是否显示错误提示
     * @param retried   是否已经重试过（防止无限循环）
     */
    public static void fetchRobotConfig(boolean showError, boolean retried) {
        // Fetches the robot configuration and stores it in Prefs and AccountSession. The scope
        // version, scope key, robot id and base URL are captured now so that the response can be
        // checked against the values current when it arrives.
        long version = ConfigSession.scopeVersion.get();
        String scopeKey = ConfigSession.scopeKey();
        String robotId = AccountSession.robotId();
        String baseUrl = AccountSession.baseUrl();
        String url = RobotConfigUrlBuilder.build(AccountSession.baseUrl(), "/robot/robotInfo/get", AccountSession.robotId(), true);
        GetRequest<String> request = new GetRequest<>(url);
        Iterator it2 = LoginClient.authHeaders().entrySet().iterator();
        while (it2.hasNext()) {
            Map.Entry entry = (Map.Entry) it2.next();
            request.header((String) entry.getKey(), (String) entry.getValue());
        }
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse<String> response) {
                try {
                    GetMyConfigResult apiResponse = (GetMyConfigResult) Json.fromJson(GetMyConfigResult.class, response.body);
                    if (apiResponse.code != null && apiResponse.code == 500) {
                        ToastUtils.showShort(apiResponse.message);
                        return;
                    }
                    // 请求成功
                    if (apiResponse.code != null && apiResponse.code == 200) {
                        // 请求返回时，robot或baseUrl已经切换，丢弃旧 robot 的响应
                        if (!Objects.equals(robotId, AccountSession.robotId())
                            || !Objects.equals(baseUrl, AccountSession.baseUrl())) {
                            return;
                        }
                        // 版本号不匹配则跳过本次结果，并在 500ms 后重新排一轮同步
                        long v = version;
                        // removeCallbacks before postDelayed keeps at most one pending run of
                        // rateLimiter. Several stale responses therefore still cause a single
                        // re-sync 500 ms later.
                        if (v != ConfigSession.scopeVersion.get()) {
                            ConfigSession.mainHandler.removeCallbacks(ConfigSession.rateLimiter);
                            ConfigSession.mainHandler.postDelayed(ConfigSession.rateLimiter, 500L);
                            return;
                        }
                        LogUtils.i("获取配置", apiResponse.data);
                        String firstLogin;
                        // Missing data or a null firstLogin stores an empty string, so an old
                        // value never survives a refresh; authExpir follows the same rule.
                        if (apiResponse.data == null || (firstLogin = apiResponse.data.getFirstLogin()) == null) {
                            firstLogin = "";
                        }
                        Prefs.getInstance().putString("firstLogin", firstLogin, false);
                        String authExpir;
                        if (apiResponse.data == null || (authExpir = apiResponse.data.getAuthExpir()) == null) {
                            authExpir = "";
                        }
                        Prefs.getInstance().putString("authExpir", authExpir, false);
                        // 机器人类型为2时关闭自动回复
                        if (apiResponse.data != null && apiResponse.data.getRobotType() != null && apiResponse.data.getRobotType() == 2) {
                            // putInt takes the value first and the key second, so this writes 0
                            // under autoReply. Robot type 2 only ever switches the flag off; other
                            // types leave it unchanged.
                            Prefs.getInstance().putInt(0, "autoReply");
                        }
                        MyConfigBean data = apiResponse.data;
                        if (data != null) {
                            // 保存问答接口地址
                            String qaUrl = data.getCallbackUrl();
                            if (qaUrl == null) {
                                qaUrl = "";
                            }
                            Prefs.getInstance().putString("qaUrl", qaUrl, false);
                            // 保存事件回调地址（为空时也写入，以清除旧地址）
                            String eventUrl = data.getEventCallbackUrl();
                            if (eventUrl == null) {
                                eventUrl = "";
                            }
                            // The event callback URL is stored under a key built from the base
                            // URL, the robot id and the current device id.
                            Prefs.getInstance().putString(PrefKeys.eventCallbackUrlKey(AccountSession.baseUrl(), AccountSession.robotId(), DeviceIds.current()), eventUrl, false);

                            // 保存事件回调开关
                            AccountSession.setEventCallbackEnabled(data.getEventCallbackEnabled());

                            // 保存 openCallback，缺省为 0
                            int openCallback = data.getOpenCallback() != null ? data.getOpenCallback() : 0;
                            // Example: a null openCallback stores 0, while 1 stores 1.
                            Prefs.getInstance().putInt(openCallback, "openCallback");

                            // replyAll 为 -1 时保存 0，其余情况保存 1
                            int replyStrategy = data.getReplyAll() != null && data.getReplyAll() == -1 ? 0 : 1;
                            // Example: replyAll -1 stores 0, while 0, 1 or null all store 1.
                            Prefs.getInstance().putInt(replyStrategy, "replyStrategy");
                        }
                        MyConfigBean latest = apiResponse.data;
                        // The captured scope key and version are passed on, so syncScope
                        // receives the request-time values rather than reading fresh ones.
                        ConfigSession.syncScope(latest != null ? latest.getClientSettings() : null, scopeKey, version);

                        // 客户端设置刷新后再取回调配置
                        GroupApi.fetchCallbackConfig();
                        return;
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }

                // 数据异常或请求失败
                onError(response);
            }

            @Override
            public void onError(HttpResponse<String> httpResponse) {
                // 401 时重新登录后自动重试
                if (httpResponse.code() == 401 && !retried
                        && AccountSession.canAutoRelogin()) {
                    String dtId = AccountSession.account();
                    String password = AccountSession.password();
                    if (!StringsKt.isBlank(dtId) && !StringsKt.isBlank(password)) {
                        LogUtils.i("收到401响应，自动重新登录...");
                        LoginClient.login(dtId, password, (ok, msg) -> {
                            boolean success = (Boolean) ok;
                            String message = (String) msg;
                            if (success) {
                                LogUtils.i("重新登录成功，重试请求");
                                // The retry keeps showError, so a silent background fetch also
                                // stays silent when its retry fails.
                                fetchRobotConfig(showError, true);
                            } else {
                                LogUtils.e(LogBuilder.concat("重新登录失败: ", message));
                                if (showError) {
                                    ToastUtils.showShort("登录失败，请检查账号密码");
                                }
                            }
                            return Unit.INSTANCE;
                        });
                        return;
                    }
                }
                // With showError false, failures are only logged; the 401 path above follows the
                // same switch.
                if (showError) {
                    ToastUtils.showShort("网络请求失败，请稍后重试！");
                }
                LogUtils.e(LogBuilder.begin("获取配置失败，响应码: ").append(httpResponse.code()).toString());
            }
        });
    }

    /**
     * 发送主功能事件回调请求
     *
     * @param callbackUrl 事件回调地址，需与当前配置的回调地址一致
     * @param callback    上报成功/失败后的回调处理
     * @param reportData  实际需要发送的业务数据包
     * @param retried     是否为 401 重新登录后的重试请求
     */
    public static void postCallback(final String callbackUrl, final Function1 callback, final JSONObject reportData, boolean retried) {
        // 校验事件回调开关以及回调地址是否仍为当前配置
        if (!AccountSession.isEventCallbackEnabled() || !Objects.equals(AccountSession.eventCallbackUrl(), callbackUrl)) {
            // A rejected report is signalled as Boolean.FALSE when a callback exists; reportEvent
            // passes null and gets no signal. The URL comparison stops a report built for an old
            // URL from going out after fetchRobotConfig stores a new one.
            if (callback != null) {
                callback.invoke(Boolean.FALSE);
            }
            return;
        }

        try {
            // 解析为请求地址与自带的请求头
            CallbackRequest callbackRequest = parseCallbackUrl(callbackUrl);
            LogUtils.d("主功能事件回调请求: " + reportData);
            // The request targets the URL with its x- parameters removed; those parameters become
            // headers, added after the auth headers.
            PostRequest<String> request = new PostRequest<>(callbackRequest.url);
            // type=110（存储预警）不重试
            if (reportData.optInt("type") == 110) {
                // optInt returns 0 when type is missing, so a payload without a type keeps the
                // request's default retry count.
                request.retryCount = 0;
            }
            for (Map.Entry<String, String> entry : LoginClient.authHeaders().entrySet()) {
                request.header(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, String> entry2 : callbackRequest.headers.entrySet()) {
                request.header(entry2.getKey(), entry2.getValue());
            }
            request.upJson(reportData);
            // PostCallbackListener receives the URL, callback, payload and retried flag, which is
            // everything postCallback needs to be called again.
            request.execute(new PostCallbackListener(callbackUrl, callback, reportData, retried));

        } catch (Exception e) {
            // 捕获解析 URL 或数据组装过程中的异常
            LogUtils.e("主功能事件回调请求启动失败", e);
            // Any failure before execute, such as an unparsable URL, reaches the callback as
            // false.
            if (callback != null) {
                callback.invoke(Boolean.FALSE);
            }
        }
    }

    /**
     * 发送添加联系人成功回调
     *
     * @param url 回调地址
     * @param friendName 要添加的联系人昵称
     * @param friendRemark 要添加的联系人备注
     * @param retried 标记当前请求是否为重试请求，用于 401 授权错误时的自动重登录重试
     */
    public static void reportContactAdded(String url, String friendName, String friendRemark, boolean retried) {
        // Unlike postCallback, this sends to url exactly as given. It does not check the
        // event-callback switch or move x- parameters into headers. Any throwable, including a
        // JSONException from put, is rethrown unchecked rather than logged.
        try {
            JSONObject reportData = new JSONObject();
            reportData.put("textType", 22);
            reportData.put("type", 105);
            reportData.put("friendName", friendName);
            reportData.put("friendRemark", friendRemark);
            LogUtils.d("准备发送添加联系人成功回调: friendName=" + friendName + ", friendRemark=" + friendRemark);
            LogUtils.d("添加联系人成功回调请求数据: " + reportData);

            PostRequest<String> request = new PostRequest<>(url);
            for (Map.Entry<String, String> entry : LoginClient.authHeaders().entrySet()) {
                request.header(entry.getKey(), entry.getValue());
            }

            request.upJson(reportData);
            request.execute(new ResponseCallback() {
                @Override
                public void onSuccess(HttpResponse<String> response) {
                    LogUtils.d(LogBuilder.begin("添加联系人成功回调发送成功: ").append(friendName).toString());
                }

                @Override
                public void onError(HttpResponse<String> httpResponse) {
                    logHttpFailure(url, httpResponse);
                    // 401 时重新登录后以 retried=true 重新上报，retried 参数防止无限重试循环
                    if (httpResponse.code() == 401 && !retried) {
                        if (AccountSession.canAutoRelogin()) {
                            String dtId = AccountSession.account();
                            String password = AccountSession.password();
                            if (!StringsKt.isBlank(dtId) && !StringsKt.isBlank(password)) {
                                LogUtils.i("收到401响应，自动重新登录...");
                                LoginClient.login(dtId, password, (ok, msg) -> {
                                    boolean success = (Boolean) ok;
                                    String message = (String) msg;
                                    if (success) {
                                        LogUtils.i("重新登录成功，重试添加联系人成功回调请求");
                                        reportContactAdded(url, friendName, friendRemark, true);
                                    } else {
                                        LogUtils.e(LogBuilder.concat("重新登录失败: ", message));
                                    }
                                    return Unit.INSTANCE;
                                });
                                return;
                            }
                        }
                    }

                    LogUtils.e(LogBuilder.begin("添加联系人成功回调发送失败: ").append(friendName).append("，响应码: ").append(httpResponse.code()).toString());
                }
            });
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 设备资源信息回调
     *
     * @param deviceResourceBean 设备资源信息
     * @param url                回调地址
     * @param retried            是否为重试请求
     */
    public static void reportDeviceResource(DeviceResourceBean deviceResourceBean, String url, boolean retried) {
        Map innerData = MapsKt.mapOf(
                new Pair<>("totalMemory", deviceResourceBean.getTotalMemory()),
                new Pair<>("availableMemory", deviceResourceBean.getAvailableMemory()),
                new Pair<>("usedMemory", deviceResourceBean.getUsedMemory()),
                new Pair<>("appMaxMemory", deviceResourceBean.getAppMaxMemory()),
                new Pair<>("appAllocatedMemory", deviceResourceBean.getAppAllocatedMemory()),
                new Pair<>("totalInternalStorage", deviceResourceBean.getTotalInternalStorage()),
                new Pair<>("availableInternalStorage", deviceResourceBean.getAvailableInternalStorage()),
                new Pair<>("totalExternalStorage", deviceResourceBean.getTotalExternalStorage()),
                new Pair<>("availableExternalStorage", deviceResourceBean.getAvailableExternalStorage()),
                new Pair<>("deviceModel", deviceResourceBean.getDeviceModel()),
                new Pair<>("androidVersion", deviceResourceBean.getAndroidVersion()),
                new Pair<>("sdkVersion", deviceResourceBean.getSdkVersion()),
                new Pair<>("memoryUsagePercent", deviceResourceBean.getMemoryUsagePercent())
        );

        // The body is an object with type 513 and the resource values nested under data. It is
        // serialized to a string up front and sent as raw content with the JSON media type, not
        // through upJson.
        String reportData = Json.toJson(
                MapsKt.mapOf(
                        new Pair<>("type", 513),
                        new Pair<>("data", innerData)
                )
        );

        // Only the model and total memory are logged; the MB suffix is text added here to the
        // bean's value.
        LogUtils.d("设备资源信息回调请求数据: deviceModel=" + deviceResourceBean.getDeviceModel() + ", totalMemory=" + deviceResourceBean.getTotalMemory() + "MB");

        PostRequest<String> request = new PostRequest<>(url);
        for (Map.Entry<String, String> entry : LoginClient.authHeaders().entrySet()) {
            request.header(entry.getKey(), entry.getValue());
        }

        // 以 JSON 字符串作为请求体
        request.content = reportData;
        request.mediaType = ContentTypes.JSON_MEDIA_TYPE;
        // DeviceResourceListener receives the bean, the URL and the retried flag so that it can
        // rebuild this report for a retry.
        request.execute(new DeviceResourceListener(deviceResourceBean, url, retried));
    }

    /**
     * 群被解散回调
     *
     * @param retried   是否为重试请求
     * @param url       事件回调地址
     * @param roomType  房间类型
     * @param groupName 群名称
     * @param remark    群备注
     */
    public static void reportGroupDisband(boolean retried, String url, int roomType, String groupName, String remark) {
        // Disband reports use type 103 and textType 20; the kick report below has the same shape
        // with 104 and 21. Neither checks the event-callback switch, and both use the URL
        // unparsed.
        try {
            // 构建回调数据
            JSONObject reportData = new JSONObject();
            reportData.put("groupName", groupName);
            reportData.put("groupRemark", remark);
            // The remark is recorded before the request starts, so it is recorded even if sending
            // fails later.
            GroupIdentityFailureReporter.recordRemark(remark);
            reportData.put("roomType", roomType);
            reportData.put("textType", 20);

            reportData.put("type", 103);

            LogUtils.d("群解散回调请求数据: " + reportData);

            PostRequest<String> request = new PostRequest<>(url);
            for (Map.Entry<String, String> entry : LoginClient.authHeaders().entrySet()) {
                request.header(entry.getKey(), entry.getValue());
            }

            request.upJson(reportData);
            // GroupDissolveCallback receives every argument so that a retry can call this method
            // again with the same values.
            request.execute(new GroupDissolveCallback(retried, groupName, roomType, url, remark));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 被踢出群回调
     *
     * @param retried   是否为重试请求
     * @param url       事件回调地址
     * @param roomType  房间类型
     * @param groupName 群名称
     * @param remark    群备注
     */
    public static void reportMemberKicked(boolean retried, String url, int roomType, String groupName, String remark) {
        try {
            // 构建回调数据
            JSONObject reportData = new JSONObject();
            reportData.put("groupName", groupName);
            reportData.put("groupRemark", remark);
            GroupIdentityFailureReporter.recordRemark(remark);
            reportData.put("roomType", roomType);
            reportData.put("textType", 21);

            reportData.put("type", 104);

            LogUtils.d("被踢出群回调请求数据: " + reportData);

            PostRequest<String> request = new PostRequest<>(url);
            for (Map.Entry<String, String> entry : LoginClient.authHeaders().entrySet()) {
                request.header(entry.getKey(), entry.getValue());
            }

            request.upJson(reportData);
            // GroupKickCallback receives the same argument set as the disband listener, for the
            // same retry purpose.
            request.execute(new GroupKickCallback(retried, groupName, roomType, url, remark));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 群成员信息回调（type 512）
     *
     * @param url             事件回调地址
     * @param rawGroupName    群名称
     * @param remark          群备注
     * @param rawOwner        群主名称
     * @param rawAnnouncement 群公告
     * @param rawGroupMembers 群成员列表
     * @param retried         是否为重试请求
     */
    public static void reportGroupMembers(String url, String rawGroupName, String remark, String rawOwner, String rawAnnouncement, List<String> rawGroupMembers, boolean retried) {
        // 构建回调数据
        Map reportData = MapsKt.mapOf(
                new Pair<>("type", 512),
                new Pair<>("groupName", rawGroupName),
                new Pair<>("groupRemark", remark),
                new Pair<>("groupOwner", rawOwner),
                new Pair<>("groupAnnouncement", rawAnnouncement),
                new Pair<>("memberList", rawGroupMembers),
                new Pair<>("memberCount", rawGroupMembers.size())
        );
        // memberCount comes from rawGroupMembers.size(), so the list must not be null. The remark
        // is recorded before sending, as in the other group reports.
        GroupIdentityFailureReporter.recordRemark(remark);

        Map reportData1 = new LinkedHashMap<>(reportData);
        reportData1.putAll(MapsKt.emptyMap());
        String rawReportData = Json.toJson(reportData1);

        LogUtils.d(LogBuilder.beginWith("群成员信息回调请求数据: groupName=", rawGroupName, ", memberCount=").append(rawGroupMembers.size()).toString());

        PostRequest<String> request = new PostRequest<>(url);
        for (Map.Entry<String, String> entry : LoginClient.authHeaders().entrySet()) {
            request.header(entry.getKey(), entry.getValue());
        }

        // 以 JSON 字符串作为请求体
        request.content = rawReportData;
        request.mediaType = ContentTypes.JSON_MEDIA_TYPE;
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse<String> response) {
                LogUtils.d(LogBuilder.begin("群成员信息回调发送成功: ").append(rawGroupName).append(", 成员数量: ").append(rawGroupMembers.size()).toString());
            }

            @Override
            public void onError(HttpResponse<String> httpResponse) {
                logHttpFailure(url, httpResponse);
                // 401 时重新登录后以 retried=true 重新上报，retried 参数防止无限重试循环
                if (httpResponse.code() == 401 && !retried) {
                    if (AccountSession.canAutoRelogin()) {
                        String dtId = AccountSession.account();
                        String password = AccountSession.password();
                        if (!StringsKt.isBlank(dtId) && !StringsKt.isBlank(password)) {
                            LogUtils.i("收到401响应，自动重新登录...");
                            LoginClient.login(dtId, password, (ok, msg) -> {
                                boolean success = (Boolean) ok;
                                String message = (String) msg;
                                if (success) {
                                    LogUtils.i("重新登录成功，重试群成员信息回调请求");
                                    // The retry passes the same list object, so a caller that
                                    // changes the list in the meantime changes what the retry
                                    // sends.
                                    reportGroupMembers(url, rawGroupName, remark, rawOwner, rawAnnouncement, rawGroupMembers, true);
                                } else {
                                    LogUtils.e(LogBuilder.concat("重新登录失败: ", message));
                                }
                                return Unit.INSTANCE;
                            });
                            return;
                        }
                    }
                }

                LogUtils.e(LogBuilder.begin("群成员信息回调发送失败: ").append(rawGroupName).append("，响应码: ").append(httpResponse.code()).toString());
            }
        });
    }

    /**
     * 群名和群备注轻量回调（type 515）
     *
     * @param url            事件回调地址
     * @param rawGroupName   群名称
     * @param rawGroupRemark 群备注
     * @param retried        是否为重试请求
     */
    public static void reportGroupNameRemark(String url, String rawGroupName, String rawGroupRemark, boolean retried) {
        // 构建回调数据，type 为 515 表示群名和群备注轻量回调
        Map innerData = MapsKt.mapOf(
                new Pair<>("type", 515),
                new Pair<>("groupName", rawGroupName),
                new Pair<>("groupRemark", rawGroupRemark)
        );
        // Like the other direct reports, this path does not check the event switch and sends to
        // url without moving x- parameters into headers.
        GroupIdentityFailureReporter.recordRemark(rawGroupRemark);

        Map reportData = new LinkedHashMap<>(innerData);
        reportData.putAll(MapsKt.emptyMap());
        String rawReportData = Json.toJson(reportData);

        PostRequest<String> request = new PostRequest<>(url);
        for (Map.Entry<String, String> entry : LoginClient.authHeaders().entrySet()) {
            request.header(entry.getKey(), entry.getValue());
        }

        // 以 JSON 字符串作为请求体
        request.content = rawReportData;
        request.mediaType = ContentTypes.JSON_MEDIA_TYPE;
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse<String> response) {
                LogUtils.d(LogBuilder.begin("群名和群备注轻量回调发送成功: ").append(rawGroupName).toString());
            }

            @Override
            public void onError(HttpResponse<String> httpResponse) {
                logHttpFailure(url, httpResponse);
                // 401表示访问令牌无效，触发重新登录重试机制
                if (httpResponse.code() == 401 && !retried) {
                    if (AccountSession.canAutoRelogin()) {
                        String dtId = AccountSession.account();
                        String password = AccountSession.password();
                        if (!StringsKt.isBlank(dtId) && !StringsKt.isBlank(password)) {
                            LogUtils.i("收到401响应，自动重新登录...");
                            LoginClient.login(dtId, password, (ok, msg) -> {
                                boolean success = (Boolean) ok;
                                String message = (String) msg;
                                if (success) {
                                    LogUtils.i("重新登录成功，重试群名和群备注轻量回调请求");
                                    reportGroupNameRemark(url, rawGroupName, rawGroupRemark, true);
                                } else {
                                    LogUtils.e(LogBuilder.concat("重新登录失败: ", message));
                                }
                                return Unit.INSTANCE;
                            });
                            return;
                        }
                    }
                }

                LogUtils.e(LogBuilder.begin("群名和群备注轻量回调发送失败: ").append(rawGroupName).append("，响应码: ").append(httpResponse.code()).toString());
            }
        });
    }

    /**
     * 群名更新回调
     *
     * @param roomType     房间类型
     * @param url          事件回调地址
     * @param groupName    群名称
     * @param remark       群备注
     * @param oldGroupName 旧群名
     * @param retried      是否为重试请求
     */
    public static void postGroupRename(int roomType, String url, String groupName, String remark, String oldGroupName, boolean retried) {
        // Rename reports use type 102 and carry both the new and the old name, with no textType
        // field. reportGroupRename is the entry point that checks the event switch before calling
        // this.
        try {
            // 构建回调数据
            JSONObject data = new JSONObject();
            data.put("groupName", groupName);
            data.put("oldGroupName", oldGroupName);
            data.put("groupRemark", remark);
            GroupIdentityFailureReporter.recordRemark(remark);
            data.put("roomType", roomType);
            data.put("type", 102);
            LogUtils.d("群名更新回调请求数据: " + data);
            PostRequest<String> request = new PostRequest<>(url);
            for (Map.Entry entry : LoginClient.authHeaders().entrySet()) {
                request.header((String) entry.getKey(), (String) entry.getValue());
            }
            request.upJson(data);
            // GroupNameUpdateCallback takes the arguments in its own order, starting with roomType and
            // ending with retried.
            request.execute(new GroupNameUpdateCallback(roomType, groupName, remark, url, oldGroupName, retried));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 发送图片回调请求
     *
     * @param url          事件回调地址
     * @param groupName    群名称
     * @param groupRemark  群备注
     * @param senderName   发送者名称
     * @param roomType     房间类型
     * @param fileBase64   图片Base64数据
     * @param retried      是否为重试请求
     * @param requestId    请求标识
     * @param imageTraceId 图片追踪标识
     * @param imageHash    图片哈希
     */
    public static void postImageCallback(String url, String groupName, String groupRemark, String senderName, int roomType, String fileBase64, boolean retried, String requestId, String imageTraceId, String imageHash) {
        // An unparsable URL is logged with the request id and the method returns, so the
        // IllegalArgumentException never reaches the caller. Other failures before the request
        // starts, such as JSON errors, are rethrown unchecked by the outer catch.
        try {
            CallbackRequest callbackRequest;
            try {
                callbackRequest = parseCallbackUrl(url);
            } catch (IllegalArgumentException e) {
                LogUtils.e(LogBuilder.beginWith("图片回调URL格式错误 requestId=", requestId, ": ").append(e.getMessage()).toString());
                return;
            }

            // 构建回调数据
            JSONObject data = new JSONObject();
            // The text fields are sent empty, atMe is the string "false" rather than a boolean,
            // and textType is 2. The image travels as Base64 in fileBase64.
            data.put("spoken", "");
            data.put("rawSpoken", "");
            data.put("receivedName", senderName);
            data.put("groupName", groupName);
            data.put("groupRemark", groupRemark);
            GroupIdentityFailureReporter.recordRemark(groupRemark);
            data.put("roomType", roomType);
            data.put("atMe", "false");
            data.put("textType", 2);
            data.put("fileBase64", fileBase64);

            // startTime is taken before the log copy and the request are built, so costMs includes
            // that preparation and not only network time.
            long startTime = System.currentTimeMillis();
            // 日志中的 payload 只保留 Base64 的长度和开头部分
            JSONObject redactedData = new JSONObject(data.toString());
            String redactedBase64 = redactedData.optString("fileBase64", "");
            redactedData.put("fileBase64", "base64(length=" + redactedBase64.length() + ", head=" + StringsKt.take(redactedBase64, 48) + ')');

            // This line logs the first 48 Base64 characters a second time, beside the shortened
            // payload.
            LogUtils.i("图片回调请求发起 requestId=" + requestId + " retry=" + retried + " url=" + callbackRequest.url
                    + " groupName=" + groupName + " groupRemark=" + groupRemark + " senderName=" + senderName
                    + " roomType=" + roomType + " base64Length=" + fileBase64.length()
                    + " base64Head=" + StringsKt.take(fileBase64, 48) + " payload=" + redactedData.toString());
            LogUtils.i(LogBuilder.begin("图片诊断 imageTraceId=").append(imageTraceId)
                    .append(" imageHash=").append(imageHash)
                    .append(" requestId=").append(requestId)
                    .append(" stage=http_start retry=").append(retried).toString());

            try {
                PostRequest<String> request = new PostRequest<>(callbackRequest.url);
                for (Map.Entry<String, String> header : LoginClient.authHeaders().entrySet()) {
                    request.header(header.getKey(), header.getValue());
                }
                for (Map.Entry<String, String> header : callbackRequest.headers.entrySet()) {
                    request.header(header.getKey(), header.getValue());
                }
                request.upJson(data);
                request.execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(HttpResponse<String> response) {
                        long costMs = System.currentTimeMillis() - startTime;
                        LogUtils.i("图片回调请求成功 requestId=" + requestId + " retry=" + retried + " costMs=" + costMs + " responseCode=" + response.code() + " responseBody=" + truncateForLog(response.body));
                        LogUtils.i(LogBuilder.begin("图片诊断 imageTraceId=").append(imageTraceId)
                                .append(" imageHash=").append(imageHash)
                                .append(" requestId=").append(requestId)
                                .append(" stage=http_success retry=").append(retried)
                                .append(" costMs=").append(costMs)
                                .append(" responseCode=").append(response.code()).toString());
                    }

                    @Override
                    public void onError(HttpResponse<String> httpResponse) {
                        long costMs = System.currentTimeMillis() - startTime;
                        Throwable throwable = httpResponse.exception;
                        // isTimeout searches the whole cause chain. The result changes only the
                        // log wording and the timeout flag, not the retry decision.
                        boolean timeout = isTimeout(throwable);
                        String responseBody = truncateForLog(httpResponse.body);
                        String exceptionText = throwable == null ? "null" : throwable.getClass().getSimpleName() + ": " + throwable.getMessage();
                        if (timeout) {
                            LogUtils.e("图片回调请求超时 requestId=" + requestId + " retry=" + retried
                                + " costMs=" + costMs
                                + " responseCode=" + httpResponse.code() + " responseBody=" + responseBody
                                + " exception=" + exceptionText);
                        } else {
                            LogUtils.e("图片回调请求失败 requestId=" + requestId + " retry=" + retried
                                + " costMs=" + costMs
                                + " responseCode=" + httpResponse.code() + " responseBody=" + responseBody
                                + " exception=" + exceptionText);
                        }
                        LogUtils.e(LogBuilder.begin("图片诊断 imageTraceId=").append(imageTraceId)
                                .append(" imageHash=").append(imageHash)
                                .append(" requestId=").append(requestId)
                                .append(" stage=http_error retry=").append(retried)
                                .append(" costMs=").append(costMs)
                                .append(" responseCode=").append(httpResponse.code())
                                .append(" timeout=").append(timeout).toString());

                        // Only a 401 triggers the single retry after a new login. The retry keeps
                        // the same requestId, so every log line for one image shares it. The
                        // failure was already logged above, so nothing more is logged when no
                        // retry happens.
                        if (httpResponse.code() == 401 && !retried) {
                            if (AccountSession.canAutoRelogin()) {
                                String dtId = AccountSession.account();
                                String password = AccountSession.password();
                                if (!StringsKt.isBlank(dtId) && !StringsKt.isBlank(password)) {
                                    LogUtils.i(LogBuilder.begin("图片回调请求收到401，准备自动重新登录 requestId=").append(requestId).toString());
                                    LoginClient.login(dtId, password, (ok, msg) -> {
                                        boolean success = (Boolean) ok;
                                        String message = (String) msg;
                                        if (success) {
                                            LogUtils.i(LogBuilder.begin("图片回调请求重新登录成功，重试请求 requestId=").append(requestId).toString());
                                            postImageCallback(url, groupName, groupRemark, senderName, roomType, fileBase64, true, requestId, imageTraceId, imageHash);
                                        } else {
                                            LogUtils.e(LogBuilder.begin("图片回调请求重新登录失败 requestId=").append(requestId).append(" message=").append(message).toString());
                                        }
                                        return Unit.INSTANCE;
                                    });
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Failures while building or starting the request are logged, with the timeout
                // check, but are not rethrown or retried.
                Throwable throwable = e;
                long costMs = System.currentTimeMillis() - startTime;
                LogUtils.e((isTimeout(throwable) ? "图片回调请求启动超时" : "图片回调请求启动异常")
                    + " requestId=" + requestId + " retry=" + retried + " costMs=" + costMs
                    + " url=" + callbackRequest.url + " exception=" + throwable.getClass().getSimpleName() + ": " + throwable.getMessage(), throwable);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 来电回调请求
     *
     * @param url        事件回调地址
     * @param callType   来电类型
     * @param callerName 来电人昵称
     * @param retried    是否为重试请求
     */
    public static void reportIncomingCall(String url, String callType, String callerName, boolean retried) {
        // Only the switch is checked here; unlike postCallback, the URL is not compared with the
        // configured one. URL and JSON failures are caught and logged below instead of being
        // rethrown.
        if (!AccountSession.isEventCallbackEnabled()) {
            return;
        }

        try {
            CallbackRequest callbackRequest = parseCallbackUrl(url);

            // 构建来电回调数据
            JSONObject data = new JSONObject();
            data.put("type", 106);
            data.put("callType", callType);
            // 来电人昵称
            data.put("callerName", callerName);

            LogUtils.d("来电回调请求数据: " + data);

            PostRequest<String> request = new PostRequest<>(callbackRequest.url);
            for (Map.Entry<String, String> entry : LoginClient.authHeaders().entrySet()) {
                request.header(entry.getKey(), entry.getValue());
            }
            // 附加回调地址中解析出的请求头
            for (Map.Entry<String, String> entry : callbackRequest.headers.entrySet()) {
                // Headers taken from x- query parameters are added after the auth headers.
                request.header(entry.getKey(), entry.getValue());
            }

            request.upJson(data);
            request.execute(new ResponseCallback() {
                @Override
                public void onSuccess(HttpResponse<String> response) {
                    LogUtils.d(LogBuilder.begin("来电回调发送成功: callType=").append(callType).append(" callerName=").append(callerName).toString());
                }

                @Override
                public void onError(HttpResponse<String> httpResponse) {
                    logHttpFailure(url, httpResponse);
                    // 401 时重新登录后以 retried=true 重新上报，retried 参数防止无限重试循环
                    if (httpResponse.code() == 401 && !retried) {
                        if (AccountSession.canAutoRelogin()) {
                            String dtId = AccountSession.account();
                            String password = AccountSession.password();
                            if (!StringsKt.isBlank(dtId) && !StringsKt.isBlank(password)) {
                                LoginClient.login(dtId, password, (ok, msg) -> {
                                    boolean success = (Boolean) ok;
                                    String message = (String) msg;
                                    if (success) {
                                        // The retry goes through this method again, so the switch
                                        // is checked once more before resending.
                                        reportIncomingCall(url, callType, callerName, true);
                                    } else {
                                        LogUtils.e(LogBuilder.concat("来电回调重新登录失败: ", message));
                                    }
                                    return Unit.INSTANCE;
                                });
                                return;
                            }
                        }
                    }

                    LogUtils.e(LogBuilder.begin("来电回调发送失败: callType=").append(callType).append(" callerName=").append(callerName).append(" 响应码=").append(httpResponse.code()).toString());
                }
            });
        } catch (Exception e) {
            LogUtils.e("来电回调请求启动失败", e);
        }
    }

    /**
     * 加入群聊回调
     *
     * @param roomType   房间类型
     * @param url        回调地址
     * @param groupName  群名称
     * @param remark     群备注
     * @param memberList 群成员列表，可为空
     * @param retried    是否为重试请求
     */
    public static void reportJoinedGroup(int roomType, String url, String groupName, String remark, List<String> memberList, boolean retried) {
        // Join reports use type 101 and textType 19.
        try {
            // 构建回调数据
            JSONObject data = new JSONObject();
            data.put("groupName", groupName);
            data.put("groupRemark", remark);
            GroupIdentityFailureReporter.recordRemark(remark);
            data.put("roomType", roomType);
            data.put("textType", 19);

            data.put("type", 101);
            // A null or empty member list leaves the memberList key out instead of sending an
            // empty array.
            if (!(memberList == null || memberList.isEmpty())) {
                data.put("memberList", new JSONArray(memberList));
            }

            LogUtils.d(LogBuilder.beginWith("准备发送加入群聊回调: groupName=", groupName, ", memberList=")
                    .append((memberList != null) ? CollectionsKt.joinToString(memberList, ", ", "", "", -1, "...", null) : "null")
                    .append(", size=").append((memberList != null) ? memberList.size() : 0).toString());
            LogUtils.d("加入群聊回调请求数据: " + data);

            PostRequest<String> request = new PostRequest<>(url);
            for (Map.Entry<String, String> entry : LoginClient.authHeaders().entrySet()) {
                request.header(entry.getKey(), entry.getValue());
            }
            request.upJson(data);
            // AddGroupCallback receives the original list, null included, for a possible retry.
            request.execute(new AddGroupCallback(roomType, groupName, url, remark, memberList, retried));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 上传本地文件到服务器的 /fileUpload/upload 接口，支持 401 自动重登重试
     *
     * @param file    要上传的本地文件
     * @param retried 是否为重试请求（防止死循环）
     */
    public static void uploadLocalFile(File file, boolean retried) {
        // The robot id is appended to the query by plain string concatenation, without any
        // encoding.
        String url = AccountSession.baseUrl() + "/fileUpload/upload?robotId=" + AccountSession.robotId();
        PostRequest<String> request = new PostRequest<>(url);
        // 设置鉴权参数
        for (Map.Entry<String, String> entry : LoginClient.authHeaders().entrySet()) {
            request.header(entry.getKey(), entry.getValue());
        }
        // 将文件加入请求参数
        List files = CollectionsKt.listOf(file);
        // Each file from singleFileList is added to the form parameters; when the list is empty
        // the request still runs with no file part.
        ContentTypes form = request.params;
        if (!files.isEmpty()) {
            for (File f : (List<File>) files) {
                form.addFile(f);
            }
        }
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse<String> response) {
                LogUtils.d(LogBuilder.begin("推送本地文件成功: ").append(file.getAbsolutePath()).toString());
            }

            @Override
            public void onError(HttpResponse<String> httpResponse) {
                // 401 时重新登录后自动重试本次上传
                if (httpResponse.code() == 401 && !retried
                        && AccountSession.canAutoRelogin()) {
                    String dtId = AccountSession.account();
                    String password = AccountSession.password();
                    if (!StringsKt.isBlank(dtId) && !StringsKt.isBlank(password)) {
                        LogUtils.i("收到401响应，自动重新登录...");
                        LoginClient.login(dtId, password, (ok, msg) -> {
                            boolean success = (Boolean) ok;
                            String message = (String) msg;
                            if (success) {
                                LogUtils.i("重新登录成功，重试请求");
                                uploadLocalFile(file, true);
                            } else {
                                LogUtils.e(LogBuilder.concat("重新登录失败: ", message));
                                ToastUtils.showShort("登录失败，请检查账号密码");
                            }
                            return Unit.INSTANCE;
                        });
                        return;
                    }
                }
                // Upload failures show a toast as well as logging, unlike the event reports, which
                // only log.
                ToastUtils.showShort("推送本地文件失败");
                LogUtils.e(LogBuilder.begin("推送本地文件失败: ").append(file.getAbsolutePath()).append("，响应码: ").append(httpResponse.code()).toString());
            }
        });
    }

    /**
     * 会议信息回调（type 511）
     *
     * @param url             会议信息回调地址
     * @param messageId       当前消息 ID
     * @param meetingInfoList 会议信息列表（一个消息可能包含多个会议）
     * @param retried         是否为重试请求
     */
    public static void reportMeetingInfo(String url, String messageId, List<MeetingInfo> meetingInfoList, boolean retried) {
        // The top-level date comes from the first meeting only, and an empty list or a null date
        // sends an empty string. Every meeting is still included in meetingInfoList.
        MeetingInfo firstInfo = CollectionsKt.firstOrNull(meetingInfoList);
        String date;
        if (firstInfo == null || (date = firstInfo.getDate()) == null) {
            date = "";
        }
        Map data = MapsKt.mapOf(
                new Pair<>("type", 511),
                new Pair<>("messageId", messageId),
                new Pair<>("date", date),
                new Pair<>("meetingInfoList", meetingInfoList)
        );

        String rawData = Json.toJson(data);

        LogUtils.d(LogBuilder.concat("会议信息回调请求数据: ", rawData));

        // One log line per meeting is written after the full JSON has been logged.
        for (MeetingInfo info : meetingInfoList) {
            LogUtils.d(LogBuilder.begin("会议详情 - 名称: ").append(info.getMeetingName()).append(", 预定时间: ").append(info.getMeetingTime()).append(", 实际时间: ").append(info.getActualMeetingTime()).append(", 组织人: ").append(info.getOrgName()).toString());
        }

        PostRequest<String> request = new PostRequest<>(url);
        for (Map.Entry<String, String> entry : LoginClient.authHeaders().entrySet()) {
            request.header(entry.getKey(), entry.getValue());
        }
        // 以 JSON 字符串作为请求体
        request.content = rawData;
        request.mediaType = ContentTypes.JSON_MEDIA_TYPE;
        // MeetingInfoListener receives the URL, the message id, the list and the flag so that it
        // can resend.
        request.execute(new MeetingInfoListener(url, messageId, meetingInfoList, retried));
    }

    /**
     * 清空本地保存的 firstLogin 与 authExpir，并重新获取机器人配置
     *
     * @param showError 是否展示提示信息
     */
    public static void resetConfigAndFetch(boolean showError) {
        // Clearing both values first means they stay empty if the fetch is skipped or fails;
        // fetchRobotConfig writes them again only on a 200 body.
        Prefs.getInstance().putString("firstLogin", "", false);
        Prefs.getInstance().putString("authExpir", "", false);

        // 机器人ID不为空时重新获取机器人配置
        if (!StringsKt.isBlank(AccountSession.robotId())) {
            // retried false starts a fresh chain that allows one retry after a new login.
            fetchRobotConfig(showError, false);
            return;
        }

        // 根据 showError 决定是否显示错误提示
        if (showError) {
            ToastUtils.showShort("请先填写机器人ID");
        }
    }

    /**
     * Example: a 2500-character body logs as its first 2000 characters followed by
     * "...(truncated,length=2500)". A null body logs as the word null.
     */
    public static String truncateForLog(String content) {
        if (content == null) return "null";
        if (content.length() <= MAX_RESPONSE_LOG_LENGTH) return content;
        return content.substring(0, MAX_RESPONSE_LOG_LENGTH)
                + "...(truncated,length=" + content.length() + ")";
    }

    /**
     * 解析回调URL
     * <p>
     * <b>功能说明：</b>
     * <ul>
     *   <li>提取以 x- 开头（不区分大小写）的查询参数作为HTTP请求头，保留原始参数名</li>
     *   <li>从原始URL中移除这些参数</li>
     * </ul>
     *
     * @param callbackUrl 原始回调URL
     * @return 解析后的回调请求信息（包含清理后的URL和请求头）
     * @throws IllegalArgumentException 如果URL无法解析
     */
    public static CallbackRequest parseCallbackUrl(String callbackUrl) {
        // 使用OkHttp的HttpUrl解析URL
        HttpUrl httpUrl = HttpUrl.parse(callbackUrl);
        // HttpUrl.parse returns null for text it cannot read as an http or https URL; that null is
        // turned into an IllegalArgumentException for callers.
        if (httpUrl == null) {
            throw new IllegalArgumentException("回调URL格式错误");
        }

        // 构建新的URL（移除x-*参数）和请求头映射
        HttpUrl.Builder cleanedUrlBuilder = httpUrl.newBuilder();
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();

        // 遍历所有查询参数
        for (int i = 0; i < httpUrl.querySize(); i++) {
            // 使用OkHttp已解码的参数名
            String decodedName = httpUrl.queryParameterName(i);

            // 提取 x-* 参数作为请求头，不再在URL中携带
            if (decodedName.toLowerCase(Locale.ROOT).startsWith("x-")) {
                // 已存在仅大小写不同的同名请求头时先移除
                if (headers.keySet().stream().anyMatch(k -> k.equalsIgnoreCase(decodedName))) {
                    // When names clash ignoring case, only the last occurrence is kept, under its
                    // own spelling. Example: for a=1&X-Token=abc&x-token=def the headers end as
                    // {x-token=def} and the URL keeps only a=1.
                    headers.remove(headers.keySet().stream().filter(k -> k.equalsIgnoreCase(decodedName)).findFirst().orElseThrow(NullPointerException::new));
                }

                // 保持原始参数名作为请求头键名
                String decodedValue = httpUrl.queryParameterValue(i);
                // A parameter written without '=' has a null value and becomes an empty header
                // value.
                if (decodedValue == null) {
                    decodedValue = "";
                }
                // Parameters are removed from the builder while the loop still reads the original
                // httpUrl, so the query indices stay valid as parameters are taken out.
                headers.put(decodedName, decodedValue);

                // 从URL中移除该x-*参数
                cleanedUrlBuilder.removeAllQueryParameters(decodedName);
            }
        }

        // 构建最终清理后的URL（保留其他参数）
        String cleanedUrl = cleanedUrlBuilder.build().toString();

        // The headers map keeps query order, so callers add the headers in the order they appeared
        // in the URL.
        return new CallbackRequest(cleanedUrl, headers);
    }

    /**
     * 判断异常链中是否包含超时异常
     *
     * @param throwable 要检查的异常
     * @return 如果异常链中包含超时异常返回true，否则返回false
     */
    public static boolean isTimeout(Throwable throwable) {
        // Walks the cause chain from the outermost throwable. Example: an IOException caused by an
        // InterruptedIOException whose message contains "timeout" returns true. An
        // InterruptedIOException whose message does not mention timeout, with no timeout cause,
        // returns false.
        Throwable current = throwable;
        while (current != null) {
            // 直接是超时异常
            if (current instanceof SocketTimeoutException) {
                return true;
            }
            // 消息中包含 timeout 的 InterruptedIOException 也视为超时
            if (current instanceof InterruptedIOException) {
                String message = ((InterruptedIOException) current).getMessage();
                if (message != null && StringsKt.contains(message, "timeout", true)) {
                    return true;
                }
            }
            current = current.getCause();
        }
        return false;
    }

    /**
     * 群名更新回调，事件回调关闭时跳过
     *
     * @param url          事件回调地址
     * @param groupName    群名称
     * @param remark       群备注
     * @param roomType     房间类型
     * @param oldGroupName 旧群名
     */
    public static void reportGroupRename(String url, String groupName, String remark, int roomType, String oldGroupName) {
        // Entry point gated by the switch that always starts with retried false; reportGroupJoin
        // does the same for joins.
        if (!AccountSession.isEventCallbackEnabled()) {
            LogUtils.d("群事件回调已关闭，跳过群名更新回调");
            return;
        }

        postGroupRename(roomType, url, groupName, remark, oldGroupName, false);
    }

    /**
     * 上报图片消息到事件回调，生成请求标识后发送
     *
     * @param url          事件回调地址
     * @param groupName    群名称
     * @param groupRemark  群备注
     * @param senderName   发送者名称
     * @param roomType     房间类型
     * @param fileBase64   图片Base64数据
     * @param imageTraceId 图片追踪标识
     * @param imageHash    图片哈希
     */
    public static void reportImageMessage(String url, String groupName, String groupRemark, String senderName, int roomType, String fileBase64, String imageTraceId, String imageHash) {
        long createdAt = System.currentTimeMillis();
        // The id is "imgcb-", the current milliseconds, a dash and the first 8 characters of a
        // random UUID. It is created once here and reused by any retry.
        String requestId = "imgcb-" + createdAt + '-' + StringsKt.take(UUID.randomUUID().toString(), 8);
        postImageCallback(url, groupName, groupRemark, senderName, roomType, fileBase64, false, requestId, imageTraceId, imageHash);
    }

    /**
     * Hashes the UTF-8 bytes with SHA-256. For empty input, or when the algorithm is unavailable,
     * the digest stays null and bytes2HexString gets that null. Whatever it returns is the string
     * stored in recentHashes.
     */
    private static String encodeSha256(String data) {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        byte[] digest = null;
        if (bytes.length > 0) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(bytes);
                digest = md.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                digest = null;
            }
        }
        return ConvertUtils.bytes2HexString(digest);
    }

    /**
     * 加入群聊回调，事件回调关闭时跳过
     *
     * @param url       事件回调地址
     * @param groupName 群名称
     * @param remark    群备注
     * @param roomType  房间类型
     * @param members   群成员列表
     */
    public static void reportGroupJoin(String url, String groupName, String remark, int roomType, List<String> members) {
        if (!AccountSession.isEventCallbackEnabled()) {
            LogUtils.d("群事件回调已关闭，跳过加入群回调");
            return;
        }
        reportJoinedGroup(roomType, url, groupName, remark, members, false);
    }

    /**
     * Sends any map as an event through postCallback with no result callback, so failures are not
     * reported back. The switch and a blank URL end it early.
     */
    public static void reportEvent(LinkedHashMap<String, Object> map) {
        if (!AccountSession.isEventCallbackEnabled()) {
            return;
        }
        // The URL read here is the current one, so postCallback's match check passes unless the
        // setting changes in between.
        String callbackUrl = AccountSession.eventCallbackUrl();
        if (StringsKt.isBlank(callbackUrl)) {
            return;
        }
        // 把 Map 转成 JSONObject 提交给 postCallback
        JSONObject reportData = new JSONObject(map);
        postCallback(callbackUrl, null, reportData, false);
    }

    // 以非受检方式重新抛出异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so the original throwable, checked or not, is
        // thrown unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(t), so the compiler sees the method end there.
        throw (T) thrown;
    }

    /**
     * URL和请求头解析结果
     */
    public static final class CallbackRequest {
        /**
         * url is the URL with its x- parameters removed. headers is the same LinkedHashMap the
         * parser filled, not a copy.
         */
        public final String url;
        public final Map<String, String> headers;

        public CallbackRequest(String cleanedUrl, LinkedHashMap<String, String> headers) {
            this.url = cleanedUrl;
            this.headers = headers;
        }

        @Override
        public String toString() {
            return "CallbackRequest(url=" + url + ", headers=" + headers + ')';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CallbackRequest)) {
                return false;
            }
            CallbackRequest other = (CallbackRequest) o;
            if (!Objects.equals(url, other.url)) {
                return false;
            }
            if (!Objects.equals(headers, other.headers)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // equals and hashCode both use url and headers, so two results parsed from the same
            // callback URL compare equal. url is never null when built by parseCallbackUrl.
            int result = url.hashCode() * 31;
            return headers.hashCode() + result;
        }
    }
}
