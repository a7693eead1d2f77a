/*
 * String.format that gives the text back unchanged when there are no arguments.
 */
package app.util;

public final class TextFormats {
    private TextFormats() {
    }

    public static String format(String text, Object[] args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }
}
