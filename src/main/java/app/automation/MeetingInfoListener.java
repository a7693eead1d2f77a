/*
 * Result of the meeting info report (type 511): success is logged; a failure goes to
 * GroupApi.logHttpFailure, and a first 401 with auto login logs in once and sends the report again
 * with retried true.
 */
package app.automation;

import java.util.List;

import app.callback.ResponseCallback;
import app.net.HttpResponse;
import cn.cyranex.client.model.MeetingInfo;
import com.blankj.utilcode.util.LogUtils;

public final class MeetingInfoListener extends ResponseCallback {
    public final String url;
    public final String messageId;
    public final List<MeetingInfo> meetings;
    public final boolean retried;

    public MeetingInfoListener(String url, String messageId, List<MeetingInfo> meetings, boolean retried) {
        this.url = url;
        this.messageId = messageId;
        this.meetings = meetings;
        this.retried = retried;
    }

    @Override
    public void onSuccess(HttpResponse<String> response) {
        LogUtils.d("会议信息回调发送成功: " + this.messageId);
    }

    @Override
    public void onError(HttpResponse<String> response) {
        GroupApi.logHttpFailure(this.url, response);
        if (LoginClient.reloginOnce(response, this.retried, () -> GroupApi.reportMeetingInfo(this.url, this.messageId, this.meetings, true), null)) {
            return;
        }
        LogUtils.e("会议信息回调发送失败: " + this.messageId + "，响应码: " + response.code());
    }
}
