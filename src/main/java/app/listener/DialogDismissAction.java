/*
 * Dialog action that only closes the dialog. The int is the shrinker's lambda selector and is not
 * used.
 */
package app.listener;

import dialog.ActionDialog;
import dialog.DialogCallbacks;

public final class DialogDismissAction implements DialogCallbacks.DialogButtonListener {
    public final int kind;

    public DialogDismissAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onConfirm(ActionDialog dialog) {
        dialog.dismiss();
    }
}
