/*
 * Dialog action that only closes the dialog.
 */
package app.listener;

import dialog.ActionDialog;
import dialog.DialogCallbacks;

public final class DialogDismissAction implements DialogCallbacks.DialogButtonListener {
    @Override
    public final void onConfirm(ActionDialog dialog) {
        dialog.dismiss();
    }
}
