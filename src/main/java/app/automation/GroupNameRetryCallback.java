/*
 * Completion handed to LoginClient.login by GroupNameUpdateCallback, taking a Boolean success flag
 * and a String error. On success it resends the group name update with the stored fields and
 * retried true, so a second 401 ends without another login.
 */
package app.automation;

import com.blankj.utilcode.util.LogUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class GroupNameRetryCallback extends Lambda implements Function2 {
    public final String url;
    public final int type;
    public final String groupName;
    public final String groupRemark;
    public final String oldGroupName;

    public GroupNameRetryCallback(String url, String groupName, String groupRemark, int type, String oldGroupName) {
        super(2);
        this.url = url;
        this.groupName = groupName;
        this.groupRemark = groupRemark;
        this.oldGroupName = oldGroupName;
        this.type = type;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object successArg, Object errorArg) {
        boolean booleanValue = ((Boolean) successArg).booleanValue();
        String error = (String) errorArg;
        if (booleanValue) {
            LogUtils.i("重新登录成功，重试群名更新回调请求");
            // GroupApi receives the fields as type, url, groupName, groupRemark, oldGroupName, then
            // the retried flag, which differs from this constructor's order.
            GroupApi.postGroupRename(this.type, this.url, this.groupName, this.groupRemark, this.oldGroupName, true);
        } else {
            LogUtils.e("重新登录失败: " + error);
        }
        return Unit.INSTANCE;
    }
}
