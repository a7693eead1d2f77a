/*
 * Rows and buttons of the settings screen, by action code: 0 shares the app, 1 asks for what the
 * floating window still needs, 2 picks the reply strategy, 3 checks for an update.
 */
package app.listener;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import app.automation.AccessibilityStatus;
import app.automation.GroupApi;
import app.automation.OverlayPermissionRequester;

import cn.cyranex.client.R;
import cn.cyranex.client.activity.AccessibilityGuideActivity;
import cn.cyranex.client.activity.SettingsActivity;

import util.Prefs;

/**
 * Runs the action fixed at construction; every branch starts one thing and returns. Case 1
 * refreshes the floating-window button only once this system level's requirement is met: the
 * accessibility service on Android 8 and later, overlay permission below it. If the requirement is
 * not met, it opens the guide or the permission settings instead. The default branch serves action
 * 3 and any other code.
 */
public final class RowClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final int action;

    public RowClickListener(SettingsActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text));
                activity.startActivity(Intent.createChooser(send, activity.getString(R.string.app_name)));
                return;
            }
            case 1:
                // On O and later only the accessibility service is checked; below O only the
                // overlay permission is checked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!AccessibilityStatus.isServiceEnabled()) {
                        activity.startActivity(new Intent(activity, AccessibilityGuideActivity.class));
                        return;
                    }
                } else if (!Settings.canDrawOverlays(activity)) {
                    OverlayPermissionRequester.openPermissionSettings(activity);
                    return;
                }
                // Reached only when the check for the running system version passed.
                activity.updateFlowButton();
                return;
            case 2: {
                // Local 0 is the remote -1 strategy, shown first.
                int checked = Prefs.getInstance().getInt("replyStrategy", 1) == 0 ? 0 : 1;
                // Any stored strategy other than 0, the default 1 included, preselects the second
                // row.
                new AlertDialog.Builder(activity)
                        .setTitle("回复策略")
                        .setSingleChoiceItems(new CharSequence[]{"回复策略 -1", "回复策略 1"}, checked,
                                new SettingsDialogClickListener(activity, 0))
                        .show();
                return;
            }
            default:
                // Handles action 3 and every other unmatched code alike.
                GroupApi.checkUpdateIfEnabled(false, 0);
        }
    }
}
