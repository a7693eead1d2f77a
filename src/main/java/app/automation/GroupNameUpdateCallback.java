/*
 * Handles the HTTP result of a group name update callback. Success passes the group name and
 * remark to LogUtils.d. A failure is passed to GroupApi.logHttpFailure with url. A first 401,
 * with auto login enabled and isBlank false for both stored credentials, starts one LoginClient.login.
 * Its GroupNameRetryCallback resends the update with retried true.
 */
package app.automation;

import com.blankj.utilcode.util.LogUtils;

import account.AccountSession;
import app.callback.ResponseCallback;
import app.net.HttpResponse;

public final class GroupNameUpdateCallback extends ResponseCallback {
    public final String groupName;
    public final String groupRemark;
    public final String url;
    public final boolean retried;
    public final int type;
    public final String oldGroupName;

    /**
     * Parameter order here (type, groupName, groupRemark, url, oldGroupName, retried) differs from
     * GroupNameRetryCallback's constructor, which puts url first. Keep each call site matched
     * to its own order, since the string arguments are not checked by type.
     */
    public GroupNameUpdateCallback(int type, String groupName, String groupRemark, String url, String oldGroupName, boolean retried) {
        this.groupName = groupName;
        this.groupRemark = groupRemark;
        this.url = url;
        this.retried = retried;
        this.type = type;
        this.oldGroupName = oldGroupName;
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
                LoginClient.login(username, password, new GroupNameRetryCallback(this.url, this.groupName, this.groupRemark, this.type, this.oldGroupName));
                return;
            }
        }
        LogUtils.e("群名更新回调发送失败: groupName=" + this.groupName + "，响应码: " + response.code());
    }

    @Override // app.callback.ResponseCallback
    public final void onSuccess(HttpResponse<String> response) {
        LogUtils.d("群名更新回调发送成功: groupName=" + this.groupName + ", groupRemark=" + this.groupRemark);
    }
}
