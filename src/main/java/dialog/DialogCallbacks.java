/*
 * Callbacks of the ActionDialog family.
 */
package dialog;

public final class DialogCallbacks {
    private DialogCallbacks() {
    }

    /**
     * A button or action of an {@link ActionDialog}. The dialog is not closed on a tap: the
     * listener dismisses it itself when it is done.
     */
    public interface DialogButtonListener {
        void onConfirm(ActionDialog dialog);
    }
}
