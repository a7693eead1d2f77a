/*
 * Completion passed to LoginClient.login by GroupKickCallback, receiving a Boolean success flag
 * and a String error. On success it calls GroupApi.reportMemberKicked again with the stored
 * url, type, groupName and remark and with retried true, which stops a further login attempt.
 */
package app.automation;

import com.blankj.utilcode.util.LogUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class GroupKickRetryCallback extends Lambda implements Function2 {
    public final String url;
    public final int type;
    public final String groupName;
    public final String remark;

    public GroupKickRetryCallback(String url, int type, String groupName, String remark) {
        super(2);
        this.url = url;
        this.groupName = groupName;
        this.remark = remark;
        this.type = type;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object successArg, Object errorArg) {
        boolean booleanValue = ((Boolean) successArg).booleanValue();
        String error = (String) errorArg;
        if (booleanValue) {
            LogUtils.i("重新登录成功，重试被踢出群回调请求");
            GroupApi.reportMemberKicked(true, this.url, this.type, this.groupName, this.remark);
        } else {
            LogUtils.e("重新登录失败: " + error);
        }
        // Unit.INSTANCE is returned because Function2 has to yield a value.
        return Unit.INSTANCE;
    }
}
