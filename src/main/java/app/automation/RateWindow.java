/*
 * Backoff state of LogWriter: no write is tried before nextAttemptAt (SystemClock.elapsedRealtime,
 * 0 = open); after every path failed the window is closed for backoffMillis.
 */
package app.automation;

public final class RateWindow {
    public volatile long nextAttemptAt = 0L;
    public volatile long backoffMillis = 30000L;
}
