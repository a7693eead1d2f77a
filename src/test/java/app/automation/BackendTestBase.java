package app.automation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import account.AccountSession;
import cn.cyranex.stub.RobotBackendStandIn;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Shared setup of the backend tests: the stand-in robot backend on 127.0.0.1, the app pointed at it
// through AccountSession, robot "r1" with an event-callback URL on the same server; no config loaded.
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected RobotBackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        // the app's config state is static and outlives each test's application
        ConfigSession.currentScope = "";
        ConfigSession.remoteConfigPresent = null;
        ConfigSession.listeners.clear();
        ConfigSession.pendingKeys.clear();
        backend = new RobotBackendStandIn().start();
        AccountSession.setHost(backend.baseUrl());
        AccountSession.setRobotId("r1");
        backend.robot("r1").addProperty("eventCallbackUrl", backend.url("/events?a=1&X-Token=abc&x-token=def"));
        backend.robot("r1").addProperty("eventCallbackEnabled", true);
        backend.addAccount("u", "p");
        AccountSession.setAccount("u", "p");
    }

    @After
    public void stopBackend() throws Exception {
        backend.shutdown();
    }

    /** Runs the main looper (where the app's HTTP callbacks land) until cond holds. */
    protected static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Fetches the robot config the way the settings screen does, so the event URL and switch are stored. */
    protected void syncConfig() throws InterruptedException {
        GroupApi.resetConfigAndFetch(false);
        waitUntil(() -> !AccountSession.eventCallbackUrl().isEmpty() && AccountSession.isEventCallbackEnabled());
    }

    /** Waits (running the main looper) for the count-th request whose path starts with prefix. */
    protected RobotBackendStandIn.Call awaitCall(String prefix, int count) throws InterruptedException {
        waitUntil(() -> backend.requests().stream().filter(c -> c.path.startsWith(prefix)).count() >= count);
        return backend.awaitRequest(prefix, count, 0);
    }

    protected RobotBackendStandIn.Call awaitEvent(int count) throws InterruptedException {
        waitUntil(() -> backend.events().size() >= count);
        return backend.events().get(count - 1);
    }
}
