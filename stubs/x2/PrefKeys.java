/*
 * Stand-in for ML Kit's internal logger factory.
 */
package x2;

import java.util.logging.Logger;

public final class PrefKeys {
    public static Logger createLogger(String name) {
        return Logger.getLogger(name);
    }
}
