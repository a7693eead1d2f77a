package dialog;

/**
 * One row of an {@link ActionDialog.ListBuilder}: the text it shows.
 */
public final class DialogItem {
    public final String text;

    public DialogItem(String text) {
        this.text = text;
    }
}
