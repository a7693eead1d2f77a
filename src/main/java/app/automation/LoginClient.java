/*
 * Logs in at the robot backend (POST {baseUrl}/login with JSON {account, password}, answered by
 * {code, message, data:{token}}) and keeps the token; authHeaders() carries it as
 * "Authorization: Bearer <token>" on every backend and callback request.
 */
package app.automation;

import java.util.LinkedHashMap;

import org.json.JSONObject;

import account.AccountSession;
import app.callback.ResponseCallback;
import app.net.HttpResponse;
import app.request.PostRequest;
import com.blankj.utilcode.util.LogUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import util.Prefs;

public final class LoginClient {
    public static final String KEY_TOKEN = "loginToken";

    private LoginClient() {
    }

    public static LinkedHashMap<String, String> authHeaders() {
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        String token = Prefs.getInstance().getString(KEY_TOKEN, "");
        if (token != null && !token.isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    /**
     * The report listeners' 401 rule: a first 401 with auto login and stored credentials logs in
     * once, then runs retry, or failed (may be null) when the login fails. False when the rule does
     * not apply and the caller reports the failure itself.
     */
    public static boolean reloginOnce(HttpResponse<?> response, boolean retried, Runnable retry, Runnable failed) {
        String account = AccountSession.account();
        String password = AccountSession.password();
        if (response.code() != 401 || retried || !AccountSession.canAutoRelogin()
                || StringsKt.isBlank(account) || StringsKt.isBlank(password)) {
            return false;
        }
        LogUtils.i("收到401响应，自动重新登录...");
        login(account, password, (ok, msg) -> {
            if (ok) {
                retry.run();
            } else {
                LogUtils.e("重新登录失败: " + msg);
                if (failed != null) {
                    failed.run();
                }
            }
            return Unit.INSTANCE;
        });
        return true;
    }

    public static void login(String account, String password, final Function2<? super Boolean, ? super String, Unit> done) {
        PostRequest<String> request = new PostRequest<>(AccountSession.baseUrl() + "/login");
        try {
            JSONObject body = new JSONObject();
            body.put("account", account);
            body.put("password", password);
            request.upJson(body);
        } catch (Exception e) {
            done.invoke(Boolean.FALSE, String.valueOf(e.getMessage()));
            return;
        }
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse<String> response) {
                String message = "";
                try {
                    JSONObject json = new JSONObject(response.body);
                    message = json.optString("message", "");
                    JSONObject data = json.optJSONObject("data");
                    String token = data != null ? data.optString("token", "") : "";
                    if (json.optInt("code") == 200 && !token.isEmpty()) {
                        Prefs.getInstance().putString(KEY_TOKEN, token, true);
                        done.invoke(Boolean.TRUE, message);
                        return;
                    }
                } catch (Exception e) {
                    message = String.valueOf(e.getMessage());
                }
                done.invoke(Boolean.FALSE, message);
            }

            @Override
            public void onError(HttpResponse<String> response) {
                done.invoke(Boolean.FALSE, "登录请求失败，响应码: " + response.code());
            }
        });
    }
}
