/*
 * Result of the joined-group report (type 101): success is logged with the group name; a failure
 * goes to GroupApi.logHttpFailure, and a first 401 with auto login logs in once and sends the
 * report again with retried true.
 */
package app.automation;

import java.util.List;

import app.callback.ResponseCallback;
import app.net.HttpResponse;
import com.blankj.utilcode.util.LogUtils;

public final class AddGroupCallback extends ResponseCallback {
    public final int roomType;
    public final String groupName;
    public final String url;
    public final String remark;
    public final List<String> members;
    public final boolean retried;

    public AddGroupCallback(int roomType, String groupName, String url, String remark, List<String> members, boolean retried) {
        this.roomType = roomType;
        this.groupName = groupName;
        this.url = url;
        this.remark = remark;
        this.members = members;
        this.retried = retried;
    }

    @Override
    public void onSuccess(HttpResponse<String> response) {
        LogUtils.d("加入群聊回调发送成功: " + this.groupName);
    }

    @Override
    public void onError(HttpResponse<String> response) {
        GroupApi.logHttpFailure(this.url, response);
        if (LoginClient.reloginOnce(response, this.retried, () -> GroupApi.reportJoinedGroup(this.roomType, this.url, this.groupName, this.remark, this.members, true), null)) {
            return;
        }
        LogUtils.e("加入群聊回调发送失败: " + this.groupName + "，响应码: " + response.code());
    }
}
