package app.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.wework.MessageDispatcher;
import cn.cyranex.client.activity.ListenActivity;
import cn.cyranex.client.model.WeworkMessageBean;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

// The WebSocket command channel, started by the launcher screen, against the stand-in: open
// state and the 10-second step, a pushed command landing in the dispatcher queue, the reconnect after
// the server closes, and a failed reconnect.
public class WebSocketConnectionTest extends BackendTestBase {
    private final WebSocketConnection connection = WebSocketConnection.INSTANCE;

    @After
    public void stop() {
        connection.disconnect();
    }

    @Test
    public void openPushAndClose() throws Exception {
        // the singleton keeps the fields of earlier tests' connections
        connection.connectedAt = 0;
        connection.scheduledTask = null;
        Robolectric.buildActivity(ListenActivity.class).setup();
        waitUntil(() -> backend.openSockets() == 1 && connection.connectedAt > 0 && connection.scheduledTask != null);
        assertFalse(connection.connecting);
        long delay = ((ScheduledFuture<?>) connection.scheduledTask).getDelay(TimeUnit.MILLISECONDS);
        assertTrue(delay <= 10000 && delay >= 9950 - (System.currentTimeMillis() - connection.connectedAt));
        assertEquals("r1", awaitCall("/robot/ws", 1).url.queryParameter("robotId"));

        assertEquals(1, backend.pushCommand("{\"messageId\":\"cmd-1\",\"type\":203,\"priority\":2}"));
        waitUntil(() -> MessageDispatcher.current().getMessageQueue().snapshot().stream().anyMatch(m -> "cmd-1".equals(m.messageId)));
        WeworkMessageBean command = MessageDispatcher.current().getMessageQueue().peek();
        assertEquals(Integer.valueOf(203), command.type);

        // the server closes the socket: the app reconnects, and the open clears the failure record
        backend.closeSockets();
        awaitCall("/robot/ws", 2);
        waitUntil(() -> connection.failureTimes.isEmpty() && !connection.connecting && backend.openSockets() == 1);

        backend.shutdown();
        waitUntil(() -> connection.failureTimes.size() == 2 && !connection.connecting);
    }
}
