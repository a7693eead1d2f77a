/*
 * Wraps the OkHttp listener of a WebSocketConnection and forwards every event to
 * connection.listener. Close, closing and failure first call settle(false) on openState and reset
 * connecting. On open, the connection records connectedAt, empties failureTimes, finishes any
 * route switch in progress and replaces its scheduled task with one due ten seconds later. Only
 * after that does the wrapped listener see onOpen.
 */
package app.automation;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;


import com.blankj.utilcode.util.LogUtils;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public final class WebSocketStateListener extends WebSocketListener {
    public final WebSocketConnection connection;
    public final WebSocketAttempt openState;

    public WebSocketStateListener(WebSocketConnection connection, WebSocketAttempt openState) {
        this.connection = connection;
        this.openState = openState;
    }

    @Override // okhttp3.WebSocketListener
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        this.openState.settle(false);
        this.connection.connecting = false;
        this.connection.listener.onClosed(webSocket, code, reason);
    }

    @Override // okhttp3.WebSocketListener
    public final void onClosing(WebSocket webSocket, int code, String reason) {
        this.openState.settle(false);
        this.connection.connecting = false;
        this.connection.listener.onClosing(webSocket, code, reason);
    }

    @Override // okhttp3.WebSocketListener
    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        this.openState.settle(false);
        this.connection.connecting = false;
        this.connection.listener.onFailure(webSocket, t, response);
    }

    /**
     * Text and binary frames pass straight through and leave openState and connecting untouched.
     */
    @Override // okhttp3.WebSocketListener
    public final void onMessage(WebSocket webSocket, String text) {
        this.connection.listener.onMessage(webSocket, text);
    }

    @Override // okhttp3.WebSocketListener
    public final void onOpen(WebSocket webSocket, Response response) {
        // If f(true) returns false, the socket is cancelled, and neither the connection fields nor
        // the wrapped listener are touched.
        boolean opened = this.openState.settle(true);
        if (!opened) {
            webSocket.cancel();
            return;
        }
        this.connection.connecting = false;
        this.connection.connectedAt = System.currentTimeMillis();
        this.connection.failureTimes.clear();
        LogUtils.d(this.connection.logTag, "WebSocket连接成功");
        // Only a route switch already in progress is finished here; an ordinary reconnect leaves
        // RouteManager alone.
        if (RouteManager.isRouteSwitching()) {
            RouteManager.finishRouteSwitch();
            LogUtils.d("WebSocketManager", "路线连接成功: " + RouteManager.getCurrentRoute());
        }
        // An unfinished earlier task is cancelled without interrupting it, so it does not also run
        // next to the newly scheduled ConnectionStableTask.
        Future future = this.connection.scheduledTask;
        if (future != null && !future.isDone()) {
            this.connection.scheduledTask.cancel(false);
        }
        this.connection.scheduledTask = this.connection.scheduler.schedule(new ConnectionStableTask(4, this.connection), 10L, TimeUnit.SECONDS);
        this.connection.listener.onOpen(webSocket, response);
    }

    @Override // okhttp3.WebSocketListener
    public final void onMessage(WebSocket webSocket, ByteString bytes) {
        this.connection.listener.onMessage(webSocket, bytes);
    }
}
