/*
 * "修改" button of the auto-dim delay dialog: reads the number in seconds or minutes, accepts 1 to
 * 86400 seconds and pushes it to the robot config as "autoDimScreen" seconds. Other input toasts
 * and keeps the dialog open.
 */
package app.listener;

import app.automation.ConfigSession;

import com.blankj.utilcode.util.ToastUtils;

import dialog.ActionDialog;
import dialog.DialogCallbacks;

import kotlin.Pair;

public final class AutoDimInputCallback implements DialogCallbacks.DialogButtonListener {
    public final ActionDialog.DialogBuilder builder;
    public final boolean isMinutes;

    public AutoDimInputCallback(ActionDialog.DialogBuilder builder, boolean isMinutes) {
        this.builder = builder;
        this.isMinutes = isMinutes;
    }

    @Override
    public final void onConfirm(ActionDialog dialog) {
        long seconds;
        try {
            double value = Double.parseDouble(builder.inputField.getText().toString().trim());
            seconds = Math.round(isMinutes ? value * 60 : value);
        } catch (NumberFormatException e) {
            seconds = -1;
        }
        if (seconds < 1 || seconds > 86400) {
            ToastUtils.showShort("请输入1秒到24小时之间的时长");
            return;
        }
        dialog.dismiss();
        ConfigSession.INSTANCE.updateConfig("autoDimScreen", new Pair<>("seconds", (int) seconds));
    }
}
