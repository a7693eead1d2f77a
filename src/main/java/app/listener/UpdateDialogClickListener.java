/*
 * "暂不更新" button of the update dialog: closes the dialog and the update screen.
 */
package app.listener;

import android.content.DialogInterface;

import cn.cyranex.client.activity.AppUpdateActivity;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final AppUpdateActivity activity;

    public UpdateDialogClickListener(AppUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
