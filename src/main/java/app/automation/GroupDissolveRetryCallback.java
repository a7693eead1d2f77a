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
    public final String url;
    public final int type;
    public final String groupName;
    public final String remark;

    public GroupDissolveRetryCallback(String url, int type, String groupName, String remark) {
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
            LogUtils.i("重新登录成功，重试群解散回调请求");
            GroupApi.reportGroupDisband(true, this.url, this.type, this.groupName, this.remark);
        } else {
            LogUtils.e("重新登录失败: " + error);
        }
        // Function2 must return a value, so Unit.INSTANCE is returned on both branches.
        return Unit.INSTANCE;
    }
}
