/*
 * Confirm handler that closes its dialog and reopens the day-files dialog of `SettingsActivity`.
 * It passes the captured list, position and status, with the boolean flag flipped.
 */
package app.listener;

import cn.cyranex.client.activity.SettingsActivity;

import dialog.ActionDialog;
import dialog.DialogCallbacks;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class DaysRepeatListener implements DialogCallbacks.DialogButtonListener {
    public final SettingsActivity activity;
    /**
     * Passed on negated, so each confirm shows the dialog in the opposite state from the one it
     * was built with.
     */
    public final boolean existOnly;
    public final List days;
    public final int position;
    public final String status;

    public DaysRepeatListener(SettingsActivity settingsActivity, List list, int index, String str, boolean flag) {
        this.activity = settingsActivity;
        this.days = list;
        this.position = index;
        this.status = str;
        this.existOnly = flag;
    }

    @Override
    public final void onConfirm(ActionDialog actionDialog) {
        SettingsActivity settingsActivity = this.activity;
        List list = this.days;
        int index = this.position;
        String str = this.status;
        boolean flag = this.existOnly;
        Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
        Intrinsics.checkNotNullParameter(list, "$days");
        Intrinsics.checkNotNullParameter(str, "$status");
        actionDialog.dismiss();
        // The dismiss comes first, so the old dialog closes before the new one with `!flag` is
        // shown.
        settingsActivity.showDayFilesDialog(list, index, str, !flag);
    }
}
