/*
 * A Runnable that runs one of the app's small tasks on a target chosen by selector. 4: the
 * WebSocket connection has stayed open for the scheduled delay, so its reconnect back-off starts
 * over.
 */
package app.automation;

public final class ConnectionStableTask implements Runnable {
    public final int selector;
    public final Object target;

    public ConnectionStableTask(int selector, Object target) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.selector) {
            case 4:
                ((WebSocketConnection) this.target).onStable();
                break;
            default:
                break;
        }
    }
}
