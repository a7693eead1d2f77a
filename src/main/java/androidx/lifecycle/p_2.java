/*
 * App code (left in this package by the shrinker): the open/closed gate of one WebSocket connection
 * attempt. f(true) accepts the open only while the attempt is still the connection's current one and
 * has not settled; f(false) settles it as closed and says whether that was a change.
 */
package androidx.lifecycle;

import app.automation.WebSocketConnection;

public final class p_2 {
    private static final int PENDING = 0;
    private static final int OPEN = 1;
    private static final int CLOSED = 2;

    private final WebSocketConnection connection;
    private int state = PENDING;

    public p_2(WebSocketConnection connection) {
        this.connection = connection;
    }

    public synchronized boolean f(boolean open) {
        if (open) {
            if (state != PENDING || connection.gate != this) {
                state = CLOSED;
                return false;
            }
            state = OPEN;
            return true;
        }
        if (state == CLOSED) {
            return false;
        }
        state = CLOSED;
        return true;
    }
}
