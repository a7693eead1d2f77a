/*
 * One config save queued by ConfigSession.pushConfig on its executor. It POSTs the change with the
 * auth headers captured at submit time: {"<field>": value} to /robot/robotInfo/config/update, or
 * {"replyAll": value.value} to /robot/robotInfo/update when the backend has no config support.
 * A 200 reply is applied locally only while the scope is still the one the save began in; then the
 * scope snapshot is refreshed and the listeners run on the main thread. The toasts are left out for
 * initializeOnly pushes. action runs at the end whatever happened.
 */
package app.automation;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.jvm.functions.Function0;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import util.Json;

public final class SaveConfigTask implements Runnable {
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public final boolean useReplyStrategyEndpoint;
    public final String url;
    public final Map<String, String> headers;
    public final JsonObject value;
    public final String field;
    public final String scope;
    public final boolean ignoreResponse;
    public final Function0 action;
    public final boolean initializeOnly;

    public SaveConfigTask(boolean useReplyStrategyEndpoint, String url, Map<String, String> headers, JsonObject value, String field, String scope, boolean ignoreResponse, Function0 action, boolean initializeOnly) {
        this.useReplyStrategyEndpoint = useReplyStrategyEndpoint;
        this.url = url;
        this.headers = headers;
        this.value = value;
        this.field = field;
        this.scope = scope;
        this.ignoreResponse = ignoreResponse;
        this.action = action;
        this.initializeOnly = initializeOnly;
    }

    @Override
    public final void run() {
        try {
            JsonObject body = new JsonObject();
            if (useReplyStrategyEndpoint) {
                body.add("replyAll", value.get("value"));
            } else {
                body.add(field, value);
            }
            Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(body.toString(), JSON));
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            try (Response response = ConfigSession.httpClient.newCall(request.build()).execute()) {
                if (ignoreResponse) {
                    return;
                }
                if (response.code() == 401) {
                    throw new ConfigSession.SessionExpiredException();
                }
                String text = response.body() != null ? response.body().string() : "";
                JsonObject reply = Json.fromJson(JsonObject.class, text);
                int code = reply != null && reply.has("code") && !reply.get("code").isJsonNull() ? reply.get("code").getAsInt() : response.code();
                if (code == 401) {
                    throw new ConfigSession.SessionExpiredException();
                }
                if (code != 200) {
                    String message = reply != null && reply.has("message") && !reply.get("message").isJsonNull() ? reply.get("message").getAsString() : ("HTTP " + response.code());
                    throw new IllegalStateException(message);
                }
            }
            // A save that finishes after the account or server changed must not touch the new
            // scope's preferences.
            if (!Objects.equals(scope, ConfigSession.scopeKey())) {
                return;
            }
            JsonObject localRoot = new JsonObject();
            localRoot.add(field, value);
            ConfigSession.applyConfigValues(localRoot);
            Set<String> keys = new LinkedHashSet<>(ConfigSession.enabledKeys);
            if (!useReplyStrategyEndpoint) {
                keys.add(field);
            }
            ConfigSession.enabledKeys = keys;
            ConfigSession.clientSettings().putString("values:" + scope, ConfigSession.buildDefaultConfig().toString(), false);
            ConfigSession.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ConfigSession.notifyListeners();
                }
            });
            if (!initializeOnly) {
                ToastUtils.showShort("配置已保存");
            }
        } catch (Throwable error) {
            LogUtils.e("保存配置失败: " + field, error);
            if (!initializeOnly) {
                ToastUtils.showLong("保存配置失败：" + error.getMessage());
            }
        } finally {
            action.invoke();
        }
    }
}
