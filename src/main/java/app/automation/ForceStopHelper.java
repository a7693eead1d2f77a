/*
 * Clean-up before the user's force stop ends the process: the floating window is removed, the
 * command WebSocket closed and the accessibility service switched off if it is connected.
 */
package app.automation;

import android.app.Activity;

import com.blankj.utilcode.util.LogUtils;

public final class ForceStopHelper {
    private ForceStopHelper() {
    }

    public static void beforeExit(Activity activity) {
        FlowWindowStarter.hide();
        WebSocketConnection.INSTANCE.disconnect();
        if (WeworkServiceHolder.weworkService != null) {
            WeworkServiceHolder.weworkService.disableSelf();
        }
        LogUtils.i("强制停止前清理完成: " + activity.getClass().getSimpleName());
    }
}
