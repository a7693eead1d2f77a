/*
 * Handles the HTTP result of a group dissolve callback request. Success only passes the group name
 * to LogUtils.d. A failure first goes to GroupApi.logHttpFailure. If the failure is a first 401, auto
 * login is enabled and isBlank is false for both the stored username and password, it starts one
 * LoginClient.login. The GroupDissolveRetryCallback from that login resends the request with
 * retried set to true, so a second 401 falls through to LogUtils.e instead of looping.
 */
package app.automation;

import com.blankj.utilcode.util.LogUtils;

import account.AccountSession;
import app.callback.ResponseCallback;
import app.net.HttpResponse;

public final class GroupDissolveCallback extends ResponseCallback {
    public final String groupName;
    public final String url;
    /**
     * True on the resent request; it blocks any further re-login, so a 401 leads to at most one
     * retry.
     */
    public final boolean retried;
    public final String remark;
    public final int type;

    public GroupDissolveCallback(boolean retried, String groupName, int type, String url, String remark) {
        this.groupName = groupName;
        this.url = url;
        this.retried = retried;
        this.remark = remark;
        this.type = type;
    }

    @Override // app.callback.ResponseCallback
    public final void onError(HttpResponse<String> response) {
        GroupApi.logHttpFailure(this.url, response);
        // Any other code, or a missing credential, skips the login and goes straight to the
        // failure message below.
        if (response.code() == 401 && !this.retried && AccountSession.isAutoLoginEnabled()) {
            String username = AccountSession.getUsername();
            String password = AccountSession.getPassword();
            if (!kotlin.text.StringsKt.isBlank(username) && !kotlin.text.StringsKt.isBlank(password)) {
                LogUtils.i("收到401响应，自动重新登录...");
                LoginClient.login(username, password, new GroupDissolveRetryCallback(this.url, this.type, this.groupName, this.remark));
                return;
            }
        }
        LogUtils.e("群解散回调发送失败: " + this.groupName + "，响应码: " + response.code());
    }

    @Override // app.callback.ResponseCallback
    public final void onSuccess(HttpResponse<String> response) {
        LogUtils.d("群解散回调发送成功: " + this.groupName);
    }
}
