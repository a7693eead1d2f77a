/*
 * The command channel from the robot backend: one WebSocket to {route}/robot/ws?robotId=&deviceId=
 * on the current RouteManager route, with the login token. Every text frame is a command
 * (WeworkMessageBean JSON) and goes into MessageDispatcher.current().messageQueue. When the socket
 * closes or fails it reconnects with a growing delay (2 s doubling up to 64 s); the delay starts
 * over once a connection has stayed open for 10 s (ConnectionStableTask case 4). Three failures
 * with no open in between switch to the next route. Nothing connects while no robot id is set.
 */
package app.automation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import account.AccountSession;
import app.request.HttpRequest;
import app.wework.MessageDispatcher;
import cn.cyranex.client.model.WeworkMessageBean;
import com.blankj.utilcode.util.LogUtils;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import util.Json;

public final class WebSocketConnection {
    public static final WebSocketConnection INSTANCE = new WebSocketConnection();
    public static final String PATH = "/robot/ws";
    private static final int FAILURES_BEFORE_ROUTE_SWITCH = 3;

    public volatile boolean connecting;
    /** The app's own handler of the socket's events; WebSocketStateListener forwards to it. */
    public final WebSocketListener listener = new CommandListener();
    public volatile long connectedAt;
    /** Times of the failures since the last open; three of them switch the route. */
    public final List<Long> failureTimes = Collections.synchronizedList(new ArrayList<Long>());
    public final String logTag = "WebSocketManager";
    public volatile Future<?> scheduledTask;
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "websocket");
        thread.setDaemon(true);
        return thread;
    });
    /** The gate of the current attempt; it accepts an open only from it. */
    public volatile WebSocketAttempt gate;

    private volatile WebSocket socket;
    private volatile boolean started;
    private int reconnectAttempts;

    /** Starts the connection (the main screen calls this when it opens); does nothing while one is open or opening. */
    public synchronized void connect() {
        started = true;
        if (connecting || socket != null) {
            return;
        }
        String robotId = AccountSession.robotId();
        if (robotId.trim().isEmpty()) {
            LogUtils.i(logTag, "未设置机器人ID，暂不连接WebSocket");
            return;
        }
        String url = RouteManager.getCurrentRoute().getHost() + PATH + "?robotId=" + encode(robotId) + "&deviceId=" + encode(DeviceIds.current());
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url);
        } catch (IllegalArgumentException e) {
            LogUtils.e(logTag, "WebSocket地址错误: " + LogTargets.describe(url));
            return;
        }
        for (Map.Entry<String, String> entry : LoginClient.authHeaders().entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        connecting = true;
        WebSocketAttempt attempt = new WebSocketAttempt(this);
        gate = attempt;
        socket = HttpRequest.CLIENT.newWebSocket(builder.build(), new WebSocketStateListener(this, attempt));
    }

    /** Closes the connection and stops reconnecting. */
    public synchronized void disconnect() {
        started = false;
        gate = null;
        connecting = false;
        if (scheduledTask != null) {
            scheduledTask.cancel(false);
        }
        if (socket != null) {
            socket.close(1000, "disconnect");
            socket = null;
        }
    }

    /** Run by ConnectionStableTask case 4, 10 s after an open. */
    public synchronized void onStable() {
        reconnectAttempts = 0;
    }

    private synchronized void onDropped(WebSocket webSocket) {
        if (webSocket != socket) {
            return;
        }
        socket = null;
        connecting = false;
        failureTimes.add(System.currentTimeMillis());
        if (failureTimes.size() >= FAILURES_BEFORE_ROUTE_SWITCH) {
            failureTimes.clear();
            RouteManager.switchRoute();
            LogUtils.w(logTag, "切换路线: " + RouteManager.getCurrentRoute());
        }
        if (!started) {
            return;
        }
        long delay = 2L << Math.min(reconnectAttempts, 5);
        reconnectAttempts++;
        if (scheduledTask != null) {
            scheduledTask.cancel(false);
        }
        scheduledTask = scheduler.schedule(this::connect, delay, TimeUnit.SECONDS);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private final class CommandListener extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                WeworkMessageBean command = Json.fromJson(WeworkMessageBean.class, text);
                if (command == null) {
                    return;
                }
                MessageDispatcher.current().getMessageQueue().offer(command, false);
                LogUtils.d(logTag, "收到指令: " + command.messageId);
            } catch (Exception e) {
                LogUtils.e(logTag, "指令解析失败: " + GroupApi.truncateForLog(text), e);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            LogUtils.i(logTag, "WebSocket已关闭: " + code);
            onDropped(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            LogUtils.e(logTag, "WebSocket连接失败", t);
            onDropped(webSocket);
        }
    }
}
