/*
 * Result of GET /robot/robotInfo/callBack/get: {code, message, data:{eventCallbackEnabled,
 * eventCallbackUrl}}. When the scope is still the one the request was made for, the switch and the
 * URL (under the same key GroupApi.fetchRobotConfig uses) are stored, the settings listeners are
 * told and the local group-QR-code setting is offered once (ConfigSession.syncGroupQrCode). Missing
 * fields leave the stored values alone; failures are logged.
 */
package app.automation;

import org.json.JSONObject;

import account.AccountSession;
import app.callback.ResponseCallback;
import app.net.HttpResponse;
import app.prefs.PrefKeys;
import com.blankj.utilcode.util.LogUtils;
import util.Prefs;

public final class SyncToggleCallback extends ResponseCallback {
    public final String scopeKey;

    public SyncToggleCallback(String scopeKey) {
        this.scopeKey = scopeKey;
    }

    @Override
    public void onSuccess(HttpResponse<String> response) {
        try {
            JSONObject json = new JSONObject(response.body);
            if (json.optInt("code") != 200) {
                LogUtils.e("获取回调配置失败: " + json.optString("message"));
                return;
            }
            if (!this.scopeKey.equals(ConfigSession.scopeKey())) {
                return;
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return;
            }
            if (data.has("eventCallbackEnabled")) {
                AccountSession.setEventCallbackEnabled(data.optBoolean("eventCallbackEnabled"));
            }
            if (data.has("eventCallbackUrl")) {
                Prefs.getInstance().putString(PrefKeys.eventCallbackUrlKey(AccountSession.baseUrl(), AccountSession.robotId(), DeviceIds.current()),
                        data.isNull("eventCallbackUrl") ? "" : data.optString("eventCallbackUrl"), false);
            }
            ConfigSession.notifyListeners();
            ConfigSession.INSTANCE.syncGroupQrCode();
        } catch (Exception e) {
            LogUtils.e("获取回调配置异常", e);
        }
    }

    @Override
    public void onError(HttpResponse<String> response) {
        LogUtils.e("获取回调配置失败，响应码: " + response.code());
    }
}
