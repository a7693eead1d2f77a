/*
 * One row of an ActionDialog.ListBuilder: the text it shows.
 */
package dialog;

public final class DialogItem {
    public final String text;

    public DialogItem(String text) {
        this.text = text;
    }
}
