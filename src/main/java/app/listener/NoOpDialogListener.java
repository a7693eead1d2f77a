/*
 * Row listener that does nothing: the pending-message list only shows the ids.
 */
package app.listener;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
