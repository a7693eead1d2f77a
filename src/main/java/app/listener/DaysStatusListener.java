/*
 * Confirm handler that closes its dialog and opens the share dialog of `SettingsActivity`. It
 * passes the status and day list captured when it was built.
 */
package app.listener;

import cn.cyranex.client.activity.SettingsActivity;

import dialog.ActionDialog;
import dialog.DialogCallbacks;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class DaysStatusListener implements DialogCallbacks.DialogButtonListener {
    public final SettingsActivity activity;
    public final List days;
    public final String status;

    public DaysStatusListener(SettingsActivity settingsActivity, List list, String str) {
        this.activity = settingsActivity;
        this.days = list;
        this.status = str;
    }

    @Override
    public final void onConfirm(ActionDialog actionDialog) {
        SettingsActivity settingsActivity = this.activity;
        List list = this.days;
        String str = this.status;
        Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
        Intrinsics.checkNotNullParameter(list, "$days");
        Intrinsics.checkNotNullParameter(str, "$status");
        actionDialog.dismiss();
        // Arguments go in the order (status, days), the reverse of the constructor order.
        settingsActivity.showShareDialog(str, list);
    }
}
