/*
 * Result of the device resource report (type 513): success is logged; a failure goes to
 * GroupApi.logHttpFailure, and a first 401 with auto login logs in once and sends the report again
 * with retried true.
 */
package app.automation;

import app.callback.ResponseCallback;
import app.net.HttpResponse;
import cn.cyranex.client.model.DeviceResourceBean;
import com.blankj.utilcode.util.LogUtils;

public final class DeviceResourceListener extends ResponseCallback {
    public final DeviceResourceBean bean;
    public final String url;
    public final boolean retried;

    public DeviceResourceListener(DeviceResourceBean bean, String url, boolean retried) {
        this.bean = bean;
        this.url = url;
        this.retried = retried;
    }

    @Override
    public void onSuccess(HttpResponse<String> response) {
        LogUtils.d("设备资源信息回调发送成功: " + this.bean.getDeviceModel());
    }

    @Override
    public void onError(HttpResponse<String> response) {
        GroupApi.logHttpFailure(this.url, response);
        if (LoginClient.reloginOnce(response, this.retried, () -> GroupApi.reportDeviceResource(this.bean, this.url, true), null)) {
            return;
        }
        LogUtils.e("设备资源信息回调发送失败，响应码: " + response.code());
    }
}
