/*
 * Stand-in for ML Kit's Chinese text-recognizer options.
 */
package com.google.mlkit.vision.text.chinese;

public final class ChineseTextRecognizerOptions {
    public String getLoggingName() {
        return "chinese-text-recognizer";
    }
}
