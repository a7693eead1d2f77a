package app.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;

import app.theme.ThemeOverlayWrapper;
import app.view.ChangeListener;
import app.view.TargetState;
import app.wework.DownloadRetryAction;
import app.wework.FileAssignAction;
import cn.cyranex.client.R;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import theming.ThemeContextWrapper;
import util.Prefs;

// Download cache and pending downloads, process-start health, ClipboardCopyTask, the theme overlay
// wrapper and TargetState listeners, called as their callers would.
@RunWith(RobolectricTestRunner.class)
public class ScreensPartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void downloadIsCachedReusedAndItsWaiterReleased() throws Exception {
        MockWebServer files = new MockWebServer();
        files.enqueue(new MockResponse().setBody("hello"));
        files.start(InetAddress.getByName("127.0.0.1"), 0);
        File dir = new File(app.getCacheDir(), "dl");
        try {
            File saved = DownloadManager2.downloadFile(DownloadManager2.INSTANCE, dir,
                    files.url("/docs/a%20b.txt").toString(), null, new FileAssignAction(), new DownloadRetryAction());
            assertEquals("a b.txt", saved.getName());
            assertEquals(dir.getAbsoluteFile(), saved.getParentFile().getParentFile());
            assertEquals("hello", read(saved));
            assertEquals(1, saved.getParentFile().list().length);
            PendingDownloads.PendingRequest pending = PendingDownloads.pendingLatches.get(saved);
            PendingDownloads.INSTANCE.completeRequest(saved, "boom");
            assertEquals(0, pending.latch.getCount());
            assertEquals("boom", pending.error);
            assertTrue(PendingDownloads.failures.containsKey(saved));
            assertSame(saved, DownloadManager2.INSTANCE.getCachedFile(saved, dir, "a b.txt"));
            File copy = DownloadManager2.INSTANCE.getCachedFile(saved, dir, "c.txt");
            assertEquals("hello", read(copy));
            assertNotEquals(saved.getParentFile(), copy.getParentFile());
            try {
                DownloadManager2.downloadFile(DownloadManager2.INSTANCE, dir, "ftp://127.0.0.1/x", null,
                        new FileAssignAction(), new DownloadRetryAction());
                fail();
            } catch (IllegalArgumentException expected) {
            }
            // the cache keeps its roots under the limit fixed by the first use, evicting the oldest entry
            File small = new File(app.getCacheDir(), "small");
            DownloadManager2.INSTANCE.getOrCreateCache(small, 8);
            files.enqueue(new MockResponse().setBody("12345"));
            files.enqueue(new MockResponse().setBody("67890"));
            File first = DownloadManager2.downloadFile(DownloadManager2.INSTANCE, small, files.url("/a.bin").toString(), null,
                    new FileAssignAction(), new DownloadRetryAction());
            File second = DownloadManager2.downloadFile(DownloadManager2.INSTANCE, small, files.url("/b.bin").toString(), null,
                    new FileAssignAction(), new DownloadRetryAction());
            assertFalse(first.exists());
            assertEquals("67890", read(second));
        } finally {
            files.shutdown();
        }
    }

    @Test
    public void appStartRecordsProcessHealth() throws Exception {
        JSONObject json = new JSONObject(ProcessExitTracker.INSTANCE.toJsonString());
        Prefs health = Prefs.open("process_health");
        assertEquals(json.getString("processSessionId"), health.getString("sessionId", ""));
        assertEquals(json.getLong("processStartTime"), health.getLong("processStartTime", 0));
        assertEquals(1, health.getInt("processStartCount", 0));
        assertEquals("UNKNOWN", health.getString("previousExitReason", ""));
    }

    @Test
    public void clipboardCopyTaskSetsPlainTextClip() {
        new ClipboardCopyTask(app, "copied").call();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("text", clipboard.getPrimaryClip().getDescription().getLabel().toString());
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void themeOverlayWrapsOnlyWhenAnOverlayIsSet() {
        AttributeSet none = Robolectric.buildAttributeSet().build();
        assertSame(app, ThemeOverlayWrapper.wrapWithOverlay(app, none, 0, 0));
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@android:style/ThemeOverlay.Material.Dark").build();
        Context wrapped = ThemeOverlayWrapper.wrapWithOverlay(app, attrs, 0, 0);
        assertEquals(android.R.style.ThemeOverlay_Material_Dark, ((ThemeContextWrapper) wrapped).themeResId);
        assertSame(wrapped, ThemeOverlayWrapper.wrapWithOverlay(wrapped, attrs, 0, 0));
    }

    @Test
    public void targetStateListenersAddOnceGrowRemoveAndNotify() {
        TargetState state = new TargetState(1);
        List<String> calls = new ArrayList<>();
        ChangeListener source = (s, f) -> { };
        List<ChangeListener> added = new ArrayList<>();
        for (int i = 0; i < 17; i++) {
            final int n = i;
            ChangeListener l = (s, f) -> calls.add(n + ":" + (s == source) + ":" + f);
            added.add(l);
            state.addListener(l);
            state.addListener(l);
        }
        assertEquals(17, state.listenerCount);
        assertEquals(32, state.listeners.length);
        state.removeListener(added.get(1));
        assertSame(added.get(2), state.listeners[1]);
        state.notifyAndClear(source);
        assertEquals(16, calls.size());
        assertEquals("0:true:false", calls.get(0));
        assertEquals(0, state.listenerCount);
    }
}
