/*
 * Finishes a log operation on the settings screen once a result is ready. If the activity is
 * finishing or destroyed, it returns without touching any views. Otherwise it clears the exporting
 * flag and re-enables the log row. It then either hands the result to `onSuccess` or shows a
 * failure toast.
 */
package app.listener;

import android.widget.RelativeLayout;

import cn.cyranex.client.R;
import cn.cyranex.client.activity.SettingsActivity;

import com.blankj.utilcode.util.ToastUtils;

import app.util.LogBuilder;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlin.ResultKt;

public final class LogOperationRunnable implements Runnable {
    public final SettingsActivity activity;
    public final Function1 onSuccess;
    public final Object result;

    public LogOperationRunnable(SettingsActivity activity, Function1 onSuccess, Object result) {
        this.activity = activity;
        this.onSuccess = onSuccess;
        this.result = result;
    }

    @Override
    public final void run() {
        Function1 callback = this.onSuccess;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(callback, "$onSuccess");
        // Guards every view access, so a result that arrives after the screen closes is dropped
        // silently.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            // Reset before the result is checked, so the row becomes usable again on both success
            // and failure.
            activity.setExporting(false);
            ((RelativeLayout) activity.findViewById(R.id.rl_log)).setEnabled(true);
            try {
                // Any exception thrown here, or inside the callback, lands in the catch below and
                // becomes a toast.
                ResultKt.throwOnFailure(result);
                callback.invoke(result);
            } catch (Exception e) {
                String message = e.getMessage();
                if (message == null) {
                    message = "";
                }
                // Matches "ENOSPC" or "No space left" in any letter case and shows a storage-full
                // message. A null or blank message becomes a generic retry hint. Any other message
                // is shown as it is after the prefix.
                if (StringsKt.contains(message, "ENOSPC", true) || StringsKt.contains(message, "No space left", true)) {
                    message = "存储空间不足，请释放空间后重试";
                } else if (StringsKt.isBlank(message)) {
                    message = "请稍后重试";
                }
                ToastUtils.showShort(LogBuilder.concat("日志操作失败：", message));
            }
        }
    }
}
