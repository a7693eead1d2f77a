/*
 * Stand-in for ML Kit's internal logger factory: a java.util.logging Logger of the given name.
 */
package com.google.mlkit.vision.text.internal;

import java.util.logging.Logger;

public final class LoggerFactory {
    public static Logger createLogger(String name) {
        return Logger.getLogger(name);
    }
}
