/*
 * The open/closed gate of one WebSocket connection attempt. settle(true) accepts the open only
 * while the attempt is still the connection's current one and has not settled; settle(false)
 * settles it as closed and says whether that was a change.
 */
package app.automation;

public final class WebSocketAttempt {
    private static final int PENDING = 0;
    private static final int OPEN = 1;
    private static final int CLOSED = 2;

    private final WebSocketConnection connection;
    private int state = PENDING;

    public WebSocketAttempt(WebSocketConnection connection) {
        this.connection = connection;
    }

    public synchronized boolean settle(boolean open) {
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
