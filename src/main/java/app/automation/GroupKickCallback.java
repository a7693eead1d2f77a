/*
 * Handles the HTTP result of the request reporting that the account was removed from a group.
 * Success only passes the group name to LogUtils.d. A failure first goes to GroupApi.logHttpFailure. A
 * first 401, with auto login enabled and isBlank false for both stored credentials, starts one
 * LoginClient.login. Its GroupKickRetryCallback resends the request with retried true.
 */
package app.automation;

import com.blankj.utilcode.util.LogUtils;

import account.AccountSession;
import app.callback.ResponseCallback;
import app.net.HttpResponse;

public final class GroupKickCallback extends ResponseCallback {
    public final String groupName;
    public final String url;
    /**
     * Set on the resent request so that a second 401 ends at the failure message instead of
     * logging in again.
     */
    public final boolean retried;
    public final String remark;
    public final int type;

    public GroupKickCallback(boolean retried, String groupName, int type, String url, String remark) {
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
                LoginClient.login(username, password, new GroupKickRetryCallback(this.url, this.type, this.groupName, this.remark));
                return;
            }
        }
        LogUtils.e("被踢出群回调发送失败: " + this.groupName + "，响应码: " + response.code());
    }

    @Override // app.callback.ResponseCallback
    public final void onSuccess(HttpResponse<String> response) {
        LogUtils.d("被踢出群回调发送成功: " + this.groupName);
    }
}
