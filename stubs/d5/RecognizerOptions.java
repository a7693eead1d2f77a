/*
 * Stand-in for ML Kit's Chinese text-recognizer options.
 */
package d5;

public final class RecognizerOptions {
    public String getLoggingName() {
        return "chinese-text-recognizer";
    }
}
