/*
 * Saves the WeWork key typed into an input dialog and then checks authorization. Blank input only
 * shows a toast, and the dialog stays open. Otherwise the text is trimmed and given an "@app"
 * suffix if it lacks one. It is then stored under the account-prefixed "weworkMP" preference
 * before `WeworkRegistrar.verifyAuthorization` runs.
 */
package app.listener;

import android.text.Editable;

import app.automation.WeworkRegistrar;

import cn.cyranex.client.activity.SettingsAdvanceActivity;

import com.blankj.utilcode.util.ToastUtils;

import app.util.LogBuilder;
import util.Prefs;

import dialog.ActionDialog;
import dialog.DialogCallbacks;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import account.AccountSession;

public final class WeWorkKeySaveListener implements DialogCallbacks.DialogButtonListener {
    public final ActionDialog.DialogBuilder builder;
    public final SettingsAdvanceActivity activity;

    public WeWorkKeySaveListener(ActionDialog.DialogBuilder dialogBuilder, SettingsAdvanceActivity settingsAdvanceActivity) {
        this.builder = dialogBuilder;
        this.activity = settingsAdvanceActivity;
    }

    @Override
    public final void onConfirm(ActionDialog actionDialog) {
        ActionDialog.DialogBuilder builder = this.builder;
        SettingsAdvanceActivity settingsAdvanceActivity = this.activity;
        Intrinsics.checkNotNullParameter(builder, "$builder");
        Intrinsics.checkNotNullParameter(settingsAdvanceActivity, "this$0");
        Editable text = builder.inputField.getText();
        // Null, empty or whitespace-only text skips everything, including the dismiss, and falls
        // through to the toast.
        if (text != null && !StringsKt.isBlank(text)) {
            actionDialog.dismiss();
            String value = StringsKt.trim(text.toString()).toString();
            // The suffix check is case-sensitive. " abc " becomes "abc@app" and "abc@app" stays as
            // it is, but "abc@APP" becomes "abc@APP@app".
            if (!StringsKt.endsWith(value, "@app", false)) {
                value = LogBuilder.concat(value, "@app");
            }
            Intrinsics.checkNotNullParameter(value, "value");
            // The key is built from `AccountSession.keyPrefix()`, so each account keeps its own
            // value. It is written before verification so `verifyAuthorization` sees the new
            // value.
            Prefs.getInstance().put(AccountSession.keyPrefix() + "weworkMP", value, false);
            WeworkRegistrar.verifyAuthorization(settingsAdvanceActivity);
            return;
        }
        ToastUtils.showShort("请勿为空！");
    }
}
