/*
 * Drives GroupApi and its HTTP layer against the backend set up by BackendTestBase: config reset
 * and fetch, update check, file upload, re-login after a 401, failure logging, query and header
 * building in GetRequest, and the client's certificate trust. Most tests start an app call, then
 * use the base class's helpers, which run the main looper, to wait for requests the backend
 * recorded or for stored results. Two tests serve replies from their own MockWebServer, one with a
 * config reply that has no data and one over HTTPS with a self-made certificate. The callback keep
 * stores each success or error response in last for the tests to inspect.
 */
package app.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import account.AccountSession;
import app.callback.ResponseCallback;
import app.net.HttpResponse;
import app.request.GetRequest;
import app.request.HttpRequest;
import cn.cyranex.client.R;
import cn.cyranex.client.model.AppUpdate;
import cn.cyranex.stub.RobotBackendStandIn;
import com.blankj.utilcode.util.Utils;
import util.Prefs;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.net.ssl.SSLException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HeldCertificate;
import okhttp3.tls.HandshakeCertificates;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// GroupApi against the stand-in: config fetch and reset, update check, upload, re-login after 401,
// diagnostics, RequestUtils through GetRequest, and platform trust in the client.
public class GroupApiBackendTest extends BackendTestBase {
    /**
     * A one-element array lets the anonymous callback store the response, and waitUntil polls it
     * until it is not null.
     */
    private final HttpResponse<?>[] last = new HttpResponse<?>[1];

    private final ResponseCallback keep = new ResponseCallback() {
        @Override
        public void onSuccess(HttpResponse<String> response) {
            last[0] = response;
        }

        @Override
        public void onError(HttpResponse<String> response) {
            last[0] = response;
        }
    };

    @Test
    public void resetAndFetch_storesTheRobotConfigAndSyncsTheScope() throws Exception {
        // Robot fields the fetch stores in Prefs: callbackUrl is expected as qaUrl, openCallback
        // is copied, and replyAll -1 becomes replyStrategy 0.
        JsonObject robot = backend.robot("r1");
        robot.addProperty("firstLogin", "2026-01-01");
        robot.addProperty("robotType", 2);
        robot.addProperty("callbackUrl", backend.url("/qa"));
        robot.addProperty("openCallback", 1);
        robot.addProperty("replyAll", -1);
        backend.configSupported("r1");
        // The value is seeded so the test can check that reset=true clears authExpir to "".
        Prefs.getInstance().putString("authExpir", "old", true);
        GroupApi.resetConfigAndFetch(true);
        // The wait ends once the fetched scope is current and the event callback switch is stored.
        waitUntil(() -> ConfigSession.scopeKey().equals(ConfigSession.currentScope) && AccountSession.isEventCallbackEnabled());
        assertEquals("2026-01-01", Prefs.getInstance().getString("firstLogin", null));
        assertEquals("", Prefs.getInstance().getString("authExpir", null));
        assertEquals(0, Prefs.getInstance().getInt("autoReply", 1));
        assertEquals(backend.url("/qa"), Prefs.getInstance().getString("qaUrl", null));
        assertEquals(1, Prefs.getInstance().getInt("openCallback", 0));
        assertEquals(0, Prefs.getInstance().getInt("replyStrategy", 1));
        assertEquals(backend.url("/events?a=1&X-Token=abc&x-token=def"), AccountSession.eventCallbackUrl());
        awaitCall("/robot/robotInfo/config/update", 1);
        // The fetch also triggers a push of missing config and a fetch of the callback config.
        awaitCall("/robot/robotInfo/callBack/get", 1);
    }

    @Test
    public void configWithoutData_stillFetchesTheCallbackConfig() throws Exception {
        MockWebServer server = new MockWebServer();
        // The first reply has code 200 but no data field, and the second answers the callback
        // config request that must still follow.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"message\":\"ok\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"message\":\"ok\",\"data\":{}}"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // server.url("") ends in "/", which is stripped before the URL becomes the host.
        AccountSession.setHost(server.url("").toString().replaceAll("/$", ""));
        Prefs.getInstance().putString("firstLogin", "old", true);
        GroupApi.fetchRobotConfig(true, false);
        waitUntil(() -> server.getRequestCount() >= 2);
        // The first request, the robot config fetch, is skipped so the second can be checked.
        server.takeRequest();
        assertTrue(server.takeRequest().getPath().startsWith("/robot/robotInfo/callBack/get"));
        assertEquals("", Prefs.getInstance().getString("firstLogin", null));
        assertNull(ShadowToast.getTextOfLatestToast());
        server.shutdown();
    }

    @Test
    public void resetWithoutRobotId_onlyToasts() throws Exception {
        // A blank robot id counts as missing: there is only a toast, and no request arrives within
        // 200 ms.
        AccountSession.setRobotId(" ");
        GroupApi.resetConfigAndFetch(true);
        assertEquals("请先填写机器人ID", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void reLogin_retriesOnce_thenGivesUp() throws Exception {
        // One 401 makes the app log in and retry once with the new token; with two 401s in a row,
        // the app logs in once, retries once and then shows a failure toast, and the last three
        // calls are asserted in that order.
        backend.answer401Once("/robot/robotInfo/get");
        GroupApi.fetchRobotConfig(true, false);
        RobotBackendStandIn.Call retry = awaitCall("/robot/robotInfo/get", 2);
        assertEquals("Bearer token-1", retry.headers.get("Authorization"));
        awaitCall("/robot/robotInfo/callBack/get", 1);
        backend.answer401Once("/robot/robotInfo/get");
        backend.answer401Once("/robot/robotInfo/get");
        GroupApi.fetchRobotConfig(true, false);
        waitUntil(() -> "网络请求失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        String calls = backend.requests().stream().map(c -> c.path + ":" + c.status).collect(Collectors.joining(","));
        assertTrue(calls, calls.endsWith("/robot/robotInfo/get:401,/login:200,/robot/robotInfo/get:401"));
    }

    @Test
    public void updateCheck_opensTheUpdateScreenForANewerVersion() throws Exception {
        Application app = Utils.getApp();
        JsonObject update = new JsonObject();
        // A versionCode of 999999 is taken as newer than the running app, so the update screen
        // starts with the AppUpdate as a serializable extra.
        update.addProperty("versionCode", 999999);
        update.addProperty("title", "v2");
        backend.publishUpdate(app.getString(R.string.app_name), update);
        GroupApi.checkUpdateIfEnabled(true, 0);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("v2", ((AppUpdate) intent.getSerializableExtra("app_update")).getTitle());
        // the no-update toast is SettingsScreenTest.updateRowOpensUpdateScreenOrToastsNoUpdate
    }

    @Test
    public void upload_sendsTheFileAsMultipart() throws Exception {
        File file = new File(Utils.getApp().getFilesDir(), "push.txt");
        Files.write(file.toPath(), "hello".getBytes());
        // The upload must carry robotId as a query parameter, with the file's name and content in
        // the multipart part.
        GroupApi.uploadLocalFile(file, false);
        RobotBackendStandIn.Call call = awaitCall("/fileUpload/upload", 1);
        assertEquals("r1", call.url.queryParameter("robotId"));
        assertEquals("push.txt", backend.uploads().get(0).fileName);
        assertEquals("hello", backend.uploads().get(0).content);
    }

    @Test
    public void failureDiagnostics_hideSecretsAndSpotTimeouts() throws Exception {
        // The query holds a token value that the failure log must mask as *** while still
        // reporting httpCode=401.
        String target = backend.url("/events?x-token=secret1");
        backend.answer401Once("/events");
        GetRequest<String> request = new GetRequest<>(target);
        request.execute(keep);
        waitUntil(() -> last[0] != null);
        ShadowLog.clear();
        GroupApi.logHttpFailure(target, (HttpResponse<String>) last[0]);
        String log = ShadowLog.getLogsForTag("LogUtils").get(0).msg;
        assertTrue(log, log.contains("httpCode=401") && log.contains("x-token=***") && !log.contains("secret1"));
        // isTimeout looks at the cause: an IOException wrapping SocketTimeoutException counts,
        // while a plain InterruptedIOException does not.
        assertTrue(GroupApi.isTimeout(new IOException(new SocketTimeoutException())));
        assertTrue(!GroupApi.isTimeout(new InterruptedIOException("interrupted")));
        char[] text = new char[2500];
        Arrays.fill(text, 'a');
        // A 2500-character string is cut short, and the suffix reports the original length.
        assertTrue(GroupApi.truncateForLog(new String(text)).endsWith("...(truncated,length=2500)"));
    }

    @Test
    public void getRequest_appliesHeadersAndQueryParameters() throws Exception {
        GetRequest<String> request = new GetRequest<>(backend.url("/robot/robotInfo/get?robotId=r1"));
        // Both q values are added after the existing robotId=r1, encoded with space as + and & as
        // %26.
        request.params.urlParams.put("q", Arrays.asList("a b", "c&d"));
        request.header("X-One", "1");
        request.execute(keep);
        RobotBackendStandIn.Call call = awaitCall("/robot/robotInfo/get", 1);
        assertEquals("robotId=r1&q=a+b&q=c%26d", call.url.encodedQuery());
        assertEquals("1", call.headers.get("X-One"));
        waitUntil(() -> last[0] != null);
        assertEquals(200, last[0].code());
    }

    @Test
    public void client_trustsOnlyThePlatformCertificates() throws Exception {
        // The client's trust manager is SystemTrustManager, so the certificate made here, which is
        // not in the platform store, fails the handshake: the response has code -1, an
        // SSLException and a null body.
        assertTrue(HttpRequest.CLIENT.x509TrustManager() instanceof SystemTrustManager);
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        MockWebServer https = new MockWebServer();
        https.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        https.enqueue(new MockResponse().setBody("x"));
        https.start();
        try {
            new GetRequest<String>(https.url("/").toString()).execute(keep);
            waitUntil(() -> last[0] != null);
            assertEquals(-1, last[0].code());
            assertTrue(String.valueOf(last[0].exception), last[0].exception instanceof SSLException);
            assertNull(last[0].body);
        } finally {
            https.shutdown();
        }
    }
}
