/*
 * A row of an ActionDialog.ListBuilder bound to its builder and to the listener a tap on
 * it calls with the row's index.
 */
package dialog;

import android.content.DialogInterface;

public final class DialogItemAction {
    public final ActionDialog.ListBuilder builder;
    public final DialogItem item;
    public final DialogInterface.OnClickListener listener;

    public DialogItemAction(ActionDialog.ListBuilder builder, DialogItem item, DialogInterface.OnClickListener listener) {
        this.builder = builder;
        this.item = item;
        this.listener = listener;
    }
}
