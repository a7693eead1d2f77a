/*
 * Sends the WeWork key saved under AccountSession.keyPrefix() + "weworkMP" to the robot backend
 * and shows whether the backend accepted it.
 */
package app.automation;

import android.app.Activity;

import com.blankj.utilcode.util.ToastUtils;

import org.json.JSONObject;

import java.util.Map;

import account.AccountSession;
import app.callback.ResponseCallback;
import app.net.HttpResponse;
import app.request.PostRequest;
import util.Prefs;

public final class WeworkRegistrar {
    private WeworkRegistrar() {
    }

    public static void verifyAuthorization(final Activity activity) {
        String key = Prefs.getInstance().getString(AccountSession.keyPrefix() + "weworkMP", "");
        String url = RobotConfigUrlBuilder.build(AccountSession.baseUrl(), "/robot/robotInfo/update", AccountSession.robotId(), false);
        PostRequest<String> request = new PostRequest<>(url);
        for (Map.Entry<String, String> entry : LoginClient.authHeaders().entrySet()) {
            request.header(entry.getKey(), entry.getValue());
        }
        JSONObject body = new JSONObject();
        try {
            body.put("weworkMP", key);
        } catch (Exception ignored) {
            // a String value is always accepted
        }
        request.upJson(body);
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse<String> response) {
                try {
                    JSONObject reply = new JSONObject(response.body);
                    if (reply.optInt("code") == 200) {
                        ToastUtils.showShort("企业微信授权验证成功");
                    } else {
                        ToastUtils.showShort("企业微信授权验证失败：" + reply.optString("message"));
                    }
                } catch (Exception e) {
                    onError(response);
                }
            }

            @Override
            public void onError(HttpResponse<String> response) {
                ToastUtils.showShort("企业微信授权验证失败，请检查网络后重试");
            }
        });
    }
}
