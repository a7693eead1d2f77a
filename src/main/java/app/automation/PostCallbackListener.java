/*
 * Result of a postCallback event request. Success reports TRUE to the callback. A failure goes to
 * GroupApi.logHttpFailure; a first 401 with auto login and stored credentials logs in once and
 * calls postCallback again with retried true. Every other outcome reports FALSE. The callback may
 * be null.
 */
package app.automation;

import org.json.JSONObject;

import app.callback.ResponseCallback;
import app.net.HttpResponse;
import com.blankj.utilcode.util.LogUtils;
import kotlin.jvm.functions.Function1;

public final class PostCallbackListener extends ResponseCallback {
    public final String url;
    public final Function1 callback;
    public final JSONObject data;
    public final boolean retried;

    public PostCallbackListener(String url, Function1 callback, JSONObject data, boolean retried) {
        this.url = url;
        this.callback = callback;
        this.data = data;
        this.retried = retried;
    }

    @Override
    public void onSuccess(HttpResponse<String> response) {
        LogUtils.d("主功能事件回调发送成功: " + this.data.optInt("type"));
        if (this.callback != null) {
            this.callback.invoke(Boolean.TRUE);
        }
    }

    @Override
    public void onError(HttpResponse<String> response) {
        GroupApi.logHttpFailure(this.url, response);
        if (LoginClient.reloginOnce(response, this.retried, () -> GroupApi.postCallback(this.url, this.callback, this.data, true), () -> {
            if (this.callback != null) {
                this.callback.invoke(Boolean.FALSE);
            }
        })) {
            return;
        }
        LogUtils.e("主功能事件回调发送失败，响应码: " + response.code());
        if (this.callback != null) {
            this.callback.invoke(Boolean.FALSE);
        }
    }
}
