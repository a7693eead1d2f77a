/*
 * Runs as the completion of the LoginClient.login started by GroupDissolveCallback. The first
 * argument is a Boolean success flag and the second a String error. On success it sends the
 * dissolve callback again through GroupApi with retried true, so a failed retry cannot start
 * another login.
 */
package app.automation;

import com.blankj.utilcode.util.LogUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class GroupDissolveRetryCallback extends Lambda implements Function2 {
    public final String chatId;
    public final int type;
    public final String groupName;
    public final String groupHash;

    public GroupDissolveRetryCallback(String chatId, int type, String groupName, String groupHash) {
        super(2);
        this.chatId = chatId;
        this.groupName = groupName;
        this.groupHash = groupHash;
        this.type = type;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object successArg, Object errorArg) {
        boolean booleanValue = ((Boolean) successArg).booleanValue();
        String error = (String) errorArg;
        if (booleanValue) {
            LogUtils.i("重新登录成功，重试群解散回调请求");
            GroupApi.reportGroupDisband(true, this.chatId, this.type, this.groupName, this.groupHash);
        } else {
            LogUtils.e("重新登录失败: " + error);
        }
        // Function2 must return a value, so Unit.INSTANCE is returned on both branches.
        return Unit.INSTANCE;
    }
}
