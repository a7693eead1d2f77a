/*
 * Exercises ConfigSession against the backend set up by BackendTestBase: a fetched robot config is
 * applied per scope and missing keys are pushed back, results for an old version or scope are
 * dropped, a Switch bound to a key posts each toggle and follows the reply, a backend without
 * config routes replyStrategy to the robot update, and Prefs is checked to be the default store.
 * Each test adds a listener that counts ConfigSession notifications, and the tests wait on that
 * count to know a fetch was applied. The listener list is cleared after each test because
 * ConfigSession keeps it in static state.
 */
package app.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Switch;

import account.AccountSession;
import cn.cyranex.stub.RobotBackendStandIn;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;
import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import util.Prefs;

// ConfigSession against the stand-in robot backend.
public class ConfigSessionTest extends BackendTestBase {
    /**
     * Number of ConfigSession notifications so far; tests take a snapshot and wait for it to rise
     * past that snapshot.
     */
    private final AtomicInteger notified = new AtomicInteger();

    @Before
    public void resetSession() {
        // ConfigSession state is static, so enabledKeys is reset to an empty set before each test.
        ConfigSession.enabledKeys = Collections.emptySet();
        ConfigSession.listeners.add(() -> {
            notified.incrementAndGet();
            return Unit.INSTANCE;
        });
    }

    @After
    public void dropListener() {
        ConfigSession.listeners.clear();
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /**
     * Counts requests whose path matches exactly, unlike awaitCall's prefix match, so a test can
     * prove that no further request was sent.
     */
    private int count(String path) {
        int n = 0;
        for (RobotBackendStandIn.Call c : backend.requests()) {
            n += c.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    // Loaded scope with every key present remotely, so syncScope pushes no defaults.
    private void loadScope(JsonObject root) {
        // Passing the live scopeKey and scopeVersion makes syncScope treat root as a fresh result
        // for the current scope; a null root means the backend has no config.
        ConfigSession.syncScope(root, ConfigSession.scopeKey(), ConfigSession.scopeVersion.get());
    }

    @Test
    public void fetchedConfigAppliedPerScopeAndMissingDefaultsPushed() throws Exception {
        // configSupported makes the backend serve clientSettings for r1; only the two keys added
        // here are set, so keys it lacks, such as checkUpdate, are expected to be pushed
        // afterwards.
        backend.configSupported("r1");
        JsonObject remote = backend.robot("r1").getAsJsonObject("clientSettings");
        remote.add("postSendWait", json("{\"enabled\":true,\"seconds\":90}"));
        remote.add("autoDimScreen", json("{\"enabled\":false,\"seconds\":30}"));
        GroupApi.fetchRobotConfig(false, false);
        waitUntil(() -> notified.get() > 0);
        assertTrue(Prefs.getInstance().getBoolean("postSendWaitEnabled", false));
        assertEquals(60, AccountSession.getPostSendWaitSeconds());
        // autoDimScreen's seconds go to a separate "auto_brightness" store under delay_seconds,
        // not to the default Prefs store.
        assertEquals(30, RuntimeEnvironment.getApplication().getSharedPreferences("auto_brightness", 0).getInt("delay_seconds", 0));
        // the callback config that follows offers the local groupQrCode too (syncGroupQrCode)
        waitUntil(() -> ConfigSession.pendingKeys.isEmpty() && ConfigSession.isGroupQrCodeSynced());
        // The push of missing defaults carries initializeOnly=true, must add checkUpdate, must
        // leave out encrypt and replyStrategy, and must keep the remote seconds of 90.
        assertEquals("true", awaitCall("/robot/robotInfo/config/update", 1).url.queryParameter("initializeOnly"));
        JsonObject saved = backend.robot("r1").getAsJsonObject("clientSettings");
        assertTrue(saved.has("checkUpdate"));
        assertFalse(saved.has("encrypt") || saved.has("replyStrategy"));
        assertEquals(90, saved.getAsJsonObject("postSendWait").get("seconds").getAsInt());

        // A result for an outdated version is dropped.
        ConfigSession.syncScope(json("{\"postSendWait\":{\"enabled\":false}}"), ConfigSession.scopeKey(), ConfigSession.scopeVersion.get() - 1);
        // The stored value is still true because a result one version below scopeVersion is
        // ignored.
        assertTrue(Prefs.getInstance().getBoolean("postSendWaitEnabled", false));

        // Switching robot restores the device baseline for keys the new remote omits, and pushes nothing.
        int pushes = count("/robot/robotInfo/config/update");
        AccountSession.setRobotId("r2");
        backend.configSupported("r2");
        backend.robot("r2").getAsJsonObject("clientSettings").add("groupQrCode", json("{\"enabled\":false}"));
        // Snapshot of the notification count, so the wait below only ends when r2's fetch has been
        // applied.
        int before = notified.get();
        GroupApi.fetchRobotConfig(false, false);
        waitUntil(() -> notified.get() > before);
        assertFalse(Prefs.getInstance().getBoolean("postSendWaitEnabled", true));
        assertTrue(ConfigSession.pendingKeys.isEmpty());
        // An unchanged count of config/update requests shows that r2's fetch pushed no defaults.
        assertEquals(pushes, count("/robot/robotInfo/config/update"));
    }

    @Test
    public void appliedValuesReadBackAsSameConfig() {
        JsonObject in = json("{\"useTime\":{\"enabled\":true,\"start\":\"07:45\",\"end\":\"21:05\"},"
                + "\"operationRetry\":{\"enabled\":false,\"count\":4},\"replyStrategy\":{\"value\":-1},"
                + "\"encrypt\":{\"enabled\":true},\"autoReply\":{\"enabled\":false},\"autoDimScreen\":{\"enabled\":true,\"seconds\":120},"
                + "\"skipExpiredQueueCommand\":{\"enabled\":true,\"hours\":1.5},\"pushImage\":{\"enabled\":true}}");
        // A round trip: values are applied locally, then buildDefaultConfig reads all 23 keys
        // back, and each input key must return unchanged, for example skipExpiredQueueCommand with
        // hours 1.5 and replyStrategy with value -1.
        ConfigSession.applyConfigValues(in);
        JsonObject out = ConfigSession.buildDefaultConfig();
        assertEquals(23, out.size());
        for (String key : in.keySet()) {
            assertEquals(key, in.get(key), out.get(key));
        }
    }

    @Test
    public void switchTogglePostsChangeAndAppliesReply() throws Exception {
        loadScope(ConfigSession.buildDefaultConfig());
        Switch sw = new Switch(RuntimeEnvironment.getApplication());
        // bindSwitch sets the switch from the stored value, and checkUpdate reads as on here.
        ConfigSession.bindSwitch(sw, "checkUpdate");
        assertTrue(sw.isChecked());
        int before = notified.get();
        sw.setChecked(false);
        // The switch stays disabled while the save is in flight, and the body holds only the
        // changed key, with initializeOnly=false.
        assertFalse(sw.isEnabled());
        RobotBackendStandIn.Call call = awaitCall("/robot/robotInfo/config/update", 1);
        assertEquals("{\"checkUpdate\":{\"enabled\":false}}", call.body);
        assertEquals("false", call.url.queryParameter("initializeOnly"));
        // Once the reply is applied, the switch is re-enabled, the switch and the stored value
        // both read false, and the listeners have been notified.
        waitUntil(sw::isEnabled);
        assertFalse(sw.isChecked());
        assertFalse(Prefs.getInstance().getBoolean("checkUpdate", true));
        assertTrue(notified.get() > before);
        assertEquals("配置已保存", ShadowToast.getTextOfLatestToast());

        // A reply that arrives after the scope changed is not applied.
        new SaveConfigTask(false, call.url.toString(), Collections.emptyMap(), json("{\"enabled\":true}"), "pushImage",
                "old|scope", false, EmptyAction.INSTANCE, true).run();
        // The task carried the scope "old|scope", which is not the current one, so pushImage is
        // never written.
        assertFalse(Prefs.getInstance().getBoolean("pushImage", false));
    }

    @Test
    public void refusedOrFailedSaveLeavesSwitchOnStoredValue() throws Exception {
        Switch sw = new Switch(RuntimeEnvironment.getApplication());
        ConfigSession.bindSwitch(sw, "checkUpdate");
        sw.setChecked(false);
        // With no scope loaded, the toggle is refused with a toast and no request is sent; idling
        // the main looper re-enables the switch and puts it back to checked.
        assertEquals("请先读取机器人配置，未保存修改", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sw.isEnabled() && sw.isChecked());

        loadScope(ConfigSession.buildDefaultConfig());
        // The next config update is answered with 401, so the switch returns to the stored true
        // value and the toast reports the failed save.
        backend.answer401Once("/robot/robotInfo/config/update");
        sw.setChecked(false);
        waitUntil(sw::isEnabled);
        assertTrue(sw.isChecked());
        assertTrue(Prefs.getInstance().getBoolean("checkUpdate", false));
        assertEquals("保存配置失败：登录已过期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backendWithoutConfigTakesReplyStrategyToRobotUpdate() throws Exception {
        // the local-only save of other keys is SettingsScreenTest.toggleWithoutBackendConfigIsKeptLocally
        loadScope(null);
        // Without backend config, value -1 is sent to /robot/robotInfo/update as {"replyAll":-1},
        // and the stored replyStrategy then reads 0.
        ConfigSession.INSTANCE.updateConfig("replyStrategy", new Pair<>("value", -1));
        RobotBackendStandIn.Call call = awaitCall("/robot/robotInfo/update", 1);
        assertEquals("{\"replyAll\":-1}", call.body);
        waitUntil(() -> Prefs.getInstance().getInt("replyStrategy", 1) == 0);
        assertEquals(0, count("/robot/robotInfo/config/update"));
    }

    @Test
    public void groupQrCodePushedOnceAndStaleFetchResyncsOnce() throws Exception {
        JsonObject root = ConfigSession.buildDefaultConfig();
        // Removing groupQrCode from the loaded remote turns it into a missing key that
        // syncGroupQrCode offers with initializeOnly=true.
        root.remove("groupQrCode");
        loadScope(root);
        Prefs.getInstance().putBoolean("groupQrCode", true, true);
        ConfigSession.INSTANCE.syncGroupQrCode();
        // There are two calls here and a third once the sync completes, and the count at the end
        // must still be exactly one request.
        ConfigSession.INSTANCE.syncGroupQrCode();
        RobotBackendStandIn.Call call = awaitCall("/robot/robotInfo/config/update", 1);
        assertEquals("{\"groupQrCode\":{\"enabled\":true}}", call.body);
        assertEquals("true", call.url.queryParameter("initializeOnly"));
        waitUntil(() -> ConfigSession.pendingKeys.isEmpty() && ConfigSession.isGroupQrCodeSynced());
        ConfigSession.INSTANCE.syncGroupQrCode();
        Thread.sleep(200);
        assertEquals(1, count("/robot/robotInfo/config/update"));

        // A fetch whose version went stale meanwhile is dropped and re-run once, 500 ms later.
        GroupApi.fetchRobotConfig(false, false);
        // Bumping scopeVersion right after the fetch starts makes its result stale; the 50 ms idle
        // steps move the main looper clock so the re-fetch posted 500 ms later runs.
        ConfigSession.scopeVersion.incrementAndGet();
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the re-sync is posted 500 ms later
            return count("/robot/robotInfo/get") >= 2;
        });
        Thread.sleep(300);
        // A further 2 s of looper time followed by a count of exactly two proves the stale fetch
        // is re-run only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, count("/robot/robotInfo/get"));
    }

    @Test
    public void prefsIsOneStoreAndSessionReadsConfigKeys() {
        Application app = RuntimeEnvironment.getApplication();
        Prefs prefs = Prefs.getInstance();
        // putInt takes the value first: 7 goes under operationRetryCountValue, which
        // AccountSession.getOperationRetryCount reads back.
        prefs.putInt(7, "operationRetryCountValue");
        prefs.putString("note", "kept", true);
        assertEquals("kept", prefs.getPreferences().getString("note", null));
        // Reading the same value through PreferenceManager shows that getInstance opens the app's
        // default SharedPreferences file.
        assertEquals("kept", PreferenceManager.getDefaultSharedPreferences(app).getString("note", null));
        assertEquals(7, AccountSession.getOperationRetryCount());
        ConfigSession.applyConfigValues(json("{\"skipExpiredQueueCommand\":{\"hours\":2.5}}"));
        // A config holding only hours still updates the value AccountSession reads, and 2.5 comes
        // back exactly.
        assertEquals(2.5f, AccountSession.getExpiredQueueCommandHours(), 0f);
    }
}
