/*
 * Turns a choice in one of two single-choice settings dialogs into an action, picked by `kind`.
 * Kind 0 expects a `SettingsActivity` owner and saves the reply strategy. Any other kind expects a
 * `SettingsAdvanceActivity` owner and opens an input dialog for the auto-dim delay, in seconds or
 * minutes. The dialog is dismissed before either action runs.
 */
package app.listener;

import android.content.DialogInterface;
import android.text.InputType;

import androidx.appcompat.app.AppCompatActivity;

import app.automation.AutoBrightness;
import app.automation.ConfigSession;

import cn.cyranex.client.R;
import cn.cyranex.client.activity.SettingsActivity;
import cn.cyranex.client.activity.SettingsAdvanceActivity;

import dialog.ActionDialog;

import java.util.Locale;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Picks the branch in `onClick`: 0 for the reply strategy, any other value for the delay
     * editor. It must match the runtime type of `owner`, or the cast throws `ClassCastException`.
     */
    public final int kind;
    public final AppCompatActivity owner;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int value = 1;
        switch (this.kind) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) this.owner;
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                dialogInterface.dismiss();
                // Option 0 stores -1; every other option keeps the default of 1.
                if (which == 0) {
                    value = -1;
                }
                ConfigSession.INSTANCE.updateConfig("replyStrategy", new Pair<>("value", value));
                return;
            default:
                SettingsAdvanceActivity advanceActivity = (SettingsAdvanceActivity) this.owner;
                Intrinsics.checkNotNullParameter(advanceActivity, "this$0");
                dialogInterface.dismiss();
                // Option 1 means minutes and any other option means seconds. The same flag is
                // passed to `AutoDimInputCallback` so it can read the entered number in the
                // matching unit.
                boolean isMinutes = which == 1;
                ActionDialog.DialogBuilder builder = new ActionDialog.DialogBuilder(advanceActivity);
                int delaySeconds = AutoBrightness.getDelaySeconds(advanceActivity);
                // Prefills the stored delay in the chosen unit. In minutes mode, 120 seconds shows
                // "2" and 90 seconds shows "1.5". In seconds mode, 90 shows "90". `Locale.ROOT`
                // keeps the decimal separator a dot whatever the device locale.
                String prefill = (!isMinutes || delaySeconds % 60 != 0) ? isMinutes ? String.format(Locale.ROOT, "%.1f", delaySeconds / 60.0f) : String.valueOf(delaySeconds) : String.valueOf(delaySeconds / 60);
                builder.setMessage(isMinutes ? "主功能开启后降低亮度（分钟）" : "主功能开启后降低亮度（秒）");
                builder.inputText = prefill;
                // Minutes mode uses a different input type from seconds mode, matching the
                // fractional prefill.
                builder.inputType = isMinutes ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER;
                builder.addButton(advanceActivity.getString(R.string.cancel), new DialogDismissAction());
                builder.addButton("修改", new AutoDimInputCallback(builder, isMinutes));
                builder.create().show();
                return;
        }
    }

    public SettingsDialogClickListener(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
