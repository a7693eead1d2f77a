/*
 * Robolectric tests that open the identity account dialog from SettingsActivity's entry view and
 * drive it against an IdentityApiStandIn HTTPS server started for each test. Controls are reached
 * by their tags in the dialog's decor view, and every click is followed by settle(), which idles
 * the main looper until the configure button is enabled again or the panel closes. Assertions read
 * the status texts and which views are visible. They also read the server's log of "METHOD path
 * status" strings and what IdentityTokenStore holds for the host activity. Setup resets the
 * dialog's static sharedAuth, prepares trust, starts the server and opens the panel; teardown
 * closes the panel and stops the server.
 */
package cn.cyranex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyranex.client.activity.SettingsActivity;
import cn.cyranex.stub.IdentityApiStandIn;

import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account panel as the Settings screen opens it, against the HTTPS identity stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IdentityPanelTest {
    /**
     * Used for every account. signIn types it a second time after registering because a successful
     * register empties the passphrase field, as registersAccountOnce checks.
     */
    private static final String PASS = "correct horse battery";
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server and
     * its own calls() log. Several tests compare that log whole or by its last entries.
     */
    private final IdentityApiStandIn api = new IdentityApiStandIn();
    private Activity host;
    private Dialog panel;

    @Before public void openFromSettings() throws Exception {
        // Looked up by name through reflection, so renaming or removing sharedAuth in
        // IdentityAccountDialog fails every test here with NoSuchFieldException before any
        // assertion runs.
        Field shared = IdentityAccountDialog.class.getDeclaredField("sharedAuth");
        shared.setAccessible(true);
        shared.set(null, null); // each run gets the store of its own application
        // Runs before api.start() and before the activity is built, so whatever it prepares is in
        // place by the panel's first HTTPS request.
        IdentityApiStandIn.trustInJvm(Files.createTempDirectory("trust").toFile());
        api.start();
        // setup() carries the activity through create, start and resume, so its decor view holds
        // the identity.entry view that open() clicks.
        host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        open();
    }

    @After public void stop() throws Exception {
        // Only a showing panel is closed, which skips tests that already dismissed it, such as
        // closeDismissesAndEntryReopens.
        if (panel.isShowing()) click("identity.close");
        api.shutdown();
    }

    private void open() {
        host.getWindow().getDecorView().findViewWithTag("identity.entry").performClick();
        // Takes whichever dialog was shown last, so open() relies on the entry click having shown
        // the panel by this line. settingsEntryOpensPanelOnce uses the same lookup to prove that a
        // second click keeps the same dialog.
        panel = ShadowDialog.getLatestDialog();
        settle();
    }

    private View view(String tag) { return panel.getWindow().getDecorView().findViewWithTag(tag); }

    private String text(String tag) { return ((TextView) view(tag)).getText().toString(); }

    private String deviceStatus() {
        // The device status line is found by position: it must be the view directly after
        // identity.logout in the same parent. Reordering that layout breaks every deviceStatus()
        // assertion.
        ViewGroup body = (ViewGroup) view("identity.logout").getParent();
        return ((TextView) body.getChildAt(body.indexOfChild(view("identity.logout")) + 1)).getText().toString();
    }

    private void click(String tag) { view(tag).performClick(); settle(); }

    private void type(String tag, String value) { ((TextView) view(tag)).setText(value); }

    /** Runs the main looper until the worker's result re-enabled the controls. */
    private void settle() {
        // At most 3000 rounds with a 10 ms sleep each, so about 30 seconds plus looper time,
        // before the test fails as still busy.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // isShowing() is checked first so that closing the panel also ends the wait. Otherwise
            // an enabled configure button is taken as the sign that the work is done.
            if (!panel.isShowing() || view("identity.configure").isEnabled()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("panel stayed busy");
    }

    private void configure() { type("identity.api", api.baseUrl()); click("identity.configure"); }

    private void signIn(String user, boolean register) {
        type("identity.username", user);
        // With register true, the account is created first and the passphrase is typed again
        // before the login. With false, only the login is sent.
        if (register) { type("identity.passphrase", PASS); click("identity.register"); }
        type("identity.passphrase", PASS);
        click("identity.login");
    }

    private void signedInAndBound() {
        configure();
        signIn("Alice_1", true);
        // Shared precondition for the logout, device and robot tests: configured, logged in as
        // alice_1, and with this device bound.
        click("identity.bind");
    }

    private static boolean visible(View view) { return view.getVisibility() == View.VISIBLE; }

    @Test public void settingsEntryOpensPanelOnce() {
        assertTrue(panel.isShowing());
        // Before any configure, the status asks for explicit configuration and the address field
        // shows a placeholder base, not the server's.
        assertTrue(text("identity.status").contains("请先明确配置"));
        assertEquals("https://api.example/identity", text("identity.api"));
        host.getWindow().getDecorView().findViewWithTag("identity.entry").performClick();
        assertEquals(panel, ShadowDialog.getLatestDialog());
    }

    @Test public void savesApiBaseAndRejectsInvalidOne() {
        type("identity.api", "http://127.0.0.1/identity");
        click("identity.configure");
        assertTrue(text("identity.status").contains("请输入有效的 HTTPS API 地址"));
        // A refused address leaves the sign-in form hidden; only a saved base makes it visible.
        assertFalse(visible(view("identity.form")));
        configure();
        assertTrue(text("identity.status").startsWith("API 地址已保存"));
        assertEquals(api.baseUrl(), text("identity.api"));
        assertTrue(visible(view("identity.form")));
        signIn("Alice_1", true); // a stored session pins the backend
        // Once a session is stored, a different base is refused and the field falls back to the
        // saved one.
        type("identity.api", "https://127.0.0.2:1/identity");
        click("identity.configure");
        assertTrue(text("identity.status").contains("已有账号或设备凭据时不能切换后端"));
        assertEquals(api.baseUrl(), text("identity.api"));
    }

    @Test public void registersAccountOnce() {
        configure();
        type("identity.username", "Alice_1");
        type("identity.passphrase", PASS);
        click("identity.register");
        assertTrue(text("identity.status").startsWith("注册成功"));
        assertEquals("", text("identity.passphrase"));
        type("identity.passphrase", PASS);
        click("identity.register");
        assertTrue(text("identity.status").startsWith("账号已存在"));
        // Exactly two calls are logged. The second register reaches the server and its 409 becomes
        // the account-exists message, so the duplicate is not caught before sending.
        assertEquals("[POST /auth/register 201, POST /auth/register 409]", api.calls().toString());
    }

    @Test public void logsIn() throws Exception {
        configure();
        assertTrue(((TextView) view("identity.passphrase")).getTransformationMethod() instanceof PasswordTransformationMethod);
        signIn("Alice_1", true);
        // The status shows alice_1 in lowercase although Alice_1 was typed, and later tests log in
        // to that same account as alice_1.
        assertTrue(text("identity.status").startsWith("已登录：alice_1\n登录成功"));
        assertTrue(visible(view("identity.logout")) && visible(view("identity.bind")));
        assertFalse(visible(view("identity.form")));
        // loadUser takes the current time in milliseconds and gives a non-null user while the
        // stored session has not expired.
        assertNotNull(new IdentityTokenStore(host).loadUser(System.currentTimeMillis()));
    }

    @Test public void loginRefusesWrongExpiredAndForeignSessions() throws Exception {
        configure();
        type("identity.username", "bob_2");
        type("identity.passphrase", PASS);
        click("identity.register");
        signIn("Alice_1", true);
        // Binding under alice_1 and then logging out keeps the device credential, which makes the
        // later bob_2 login a foreign-device case.
        click("identity.bind");
        click("identity.logout");

        type("identity.username", "alice_1");
        type("identity.passphrase", "wrong passphrase");
        click("identity.login");
        assertTrue(text("identity.status").startsWith("用户名或口令不正确"));

        api.shiftClock(-2 * 86_400_000L); // the server hands out a session that has already ended
        signIn("alice_1", false);
        assertTrue(text("identity.status").startsWith("服务端返回的会话已过期"));
        // Sets the server clock offset back to zero, so each shift replaces the last one rather
        // than adding to it; the -172,800,000 ms before it is two days.
        api.shiftClock(0);

        signIn("bob_2", false); // this phone's device belongs to alice_1
        assertTrue(text("identity.status").startsWith("本机设备属于其他账号"));
        assertNull(new IdentityTokenStore(host).loadUser(System.currentTimeMillis()));
        // Both refused logins got a 200 from the server and were each followed by a 204 logout, so
        // the panel revokes a session it will not keep. The wrong-passphrase login sits earlier in
        // the log.
        assertEquals("[POST /auth/login 200, POST /auth/logout 204, POST /auth/login 200, POST /auth/logout 204]",
                api.calls().subList(api.calls().size() - 4, api.calls().size()).toString());
    }

    @Test public void restoreReverifiesOnOpen() {
        configure();
        signIn("Alice_1", true);
        click("identity.close");
        open();
        // Reopening the panel with a stored session asks the server again, so the last call is GET
        // /auth/me.
        assertTrue(text("identity.status").startsWith("已登录：alice_1\n账号已由服务端核验"));
        assertTrue(api.calls().get(api.calls().size() - 1).equals("GET /auth/me 200"));
    }

    @Test public void restoreDropsSessionsEndedLocallyOrOnServer() throws Exception {
        configure();
        signIn("Alice_1", true);
        // With the server two days ahead, the stored session is rejected there on retry and the
        // form comes back.
        api.shiftClock(2 * 86_400_000L);
        click("identity.retry");
        assertTrue(text("identity.status").startsWith("会话已失效"));
        assertTrue(visible(view("identity.form")));

        api.shiftClock(0);
        signIn("alice_1", false);
        IdentityTokenStore store = new IdentityTokenStore(host);
        // Rewrites the stored session with its own token and user but an expiry one millisecond in
        // the past.
        store.saveUser(store.loadUser(System.currentTimeMillis()).accessToken, System.currentTimeMillis() - 1, "alice_1");
        int served = api.calls().size();
        click("identity.retry");
        assertTrue(text("identity.status").startsWith("尚未登录，或本地会话已过期"));
        // The call count is unchanged, so a locally expired session is dropped without any
        // request.
        assertEquals(served, api.calls().size());
    }

    @Test public void logoutRevokesSessionButKeepsDevice() throws Exception {
        signedInAndBound();
        click("identity.logout");
        assertTrue(text("identity.status").startsWith("已退出账号"));
        assertTrue(visible(view("identity.form")) && !visible(view("identity.logout")));
        assertEquals("POST /auth/logout 204", api.calls().get(api.calls().size() - 1));
        IdentityTokenStore store = new IdentityTokenStore(host);
        assertNull(store.loadUser(System.currentTimeMillis()));
        // Logout clears the user session but keeps the device credential.
        assertNotNull(store.loadDevice());
    }

    @Test public void bindsThisDevice() throws Exception {
        signedInAndBound();
        assertTrue(deviceStatus().startsWith("设备已认领"));
        assertTrue(visible(view("identity.heartbeat")) && visible(view("identity.robot.section")));
        assertFalse(visible(view("identity.bind")));
        // Binding takes two requests, creating the device and then claiming it; the stored device
        // token starts with nkd_.
        assertTrue(api.calls().containsAll(java.util.Arrays.asList("POST /devices 201", "POST /devices/claim 200")));
        assertTrue(new IdentityTokenStore(host).loadDevice().startsWith("nkd_"));
    }

    @Test public void heartbeatShowsServerStatus() {
        signedInAndBound();
        click("identity.heartbeat");
        assertTrue(deviceStatus().startsWith("服务端设备状态：online"));
        // The status line shows the state the server returned, and the heartbeat is the last
        // recorded call.
        assertEquals("POST /device/heartbeat 200", api.calls().get(api.calls().size() - 1));
    }

    @Test public void authorizesRobotWithOneTimeCodeOnly() throws Exception {
        signedInAndBound();
        // The code is minted on the server with alice_1's credentials for robot-1. The first claim
        // succeeds, the same code a second time is refused, and a value not shaped like a code
        // gets the format message.
        String code = api.mintRobotCode("alice_1", PASS, "robot-1");
        type("identity.robot.code", code);
        click("identity.robot.claim");
        assertTrue(deviceStatus().startsWith("机器人已授权：robot-1"));
        type("identity.robot.code", code);
        click("identity.robot.claim");
        assertTrue(deviceStatus().startsWith("授权码无效、已过期或已被使用"));
        type("identity.robot.code", "robot-1");
        click("identity.robot.claim");
        assertTrue(deviceStatus().startsWith("授权码格式不正确"));
    }

    @Test public void closeDismissesAndEntryReopens() {
        click("identity.close");
        assertFalse(panel.isShowing());
        Dialog closed = panel;
        open();
        // Reopening builds a new dialog instead of reshowing the dismissed one.
        assertTrue(panel.isShowing() && panel != closed);
    }

    @Test public void apiClientListsAndRevokesDevices() throws Exception {
        // Uses IdentityApiClient directly, without the panel, for device listing and revocation.
        IdentityApiClient client = new IdentityApiClient(new ApiConfig(api.baseUrl()));
        client.register("carol_3", PASS);
        String session = client.login("carol_3", PASS).accessToken;
        // createDevice returns a binding token under the user session, and claim trades it for the
        // device record and a device access token.
        IdentityApiClient.Claim claim = client.claim(client.createDevice(session, "Phone").bindingToken);
        IdentityApiClient.DeviceList list = client.listDevices(session);
        assertEquals(1, list.devices.size());
        assertEquals(claim.device.id, list.devices.get(0).id);
        assertEquals("revoked", client.revokeDevice(session, claim.device.id).status);
        try {
            // After revocation the device token must fail with an ApiException carrying HTTP 401;
            // a success falls through to the AssertionError.
            client.heartbeat(claim.deviceAccessToken);
            throw new AssertionError("revoked device still accepted");
        } catch (IdentityApiClient.ApiException e) {
            assertEquals(401, e.status);
        }
    }
}
