/*
 * Exercises the main screen and the screens reached from it or from settings, using
 * ScreensTestBase to open activities, click views and follow started intents. Tests cover host
 * switching, the log viewer, the wework key and auto-dim dialogs, the accessibility guide, the
 * screen-capture grant and app updates. The update tests check download progress, the archive
 * check, the installer handoff and forced updates. They publish an update on the backend and build
 * AppUpdateActivity from the intent the application started; buildApk packages a manifest-only
 * archive with aapt.
 */
package cn.cyranex.client.activity;

import cn.cyranex.client.R;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckedTextView;
import android.widget.TextView;

import account.AccountSession;
import app.automation.LogWriter;
import app.automation.RouteManager;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import util.Prefs;

// Tests the main screen and the screens the code opens from it or from settings.
public class OtherScreensTest extends ScreensTestBase {

    @Test
    public void mainScreenSwitchesHostAndProbesPayment() throws Exception {
        // The backend's URL is saved as a known host while the session host is set to one that
        // requests fail against, so the dialog has to switch away from it.
        Prefs.getInstance().getPreferences().edit()
                .putStringSet("host_list", Collections.singleton(backend.baseUrl())).commit();
        AccountSession.setHost("http://127.0.0.1:9");
        ListenActivity main = openMain();
        // the log button (0) is followed by logDisplayShowsNewestLogText
        click(main, R.id.bt_payment);
        // The payment button starts no activity here.
        assertNull(shadowOf(main).getNextStartedActivity());
        click(main, R.id.bt_host_list);
        // the first route, then the saved hosts; the current one is checked
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "https://api.service.example"));
        assertTrue(((CheckedTextView) findText(latestDialog().getWindow().getDecorView(), "http://127.0.0.1:9")).isChecked());
        // failures had moved the socket to a built-in route; the picked host takes it back
        RouteManager.switchRoute();
        // Picking the backend's host closes the dialog, makes it the session host and ends with
        // exactly one socket open on the backend.
        clickInDialog(backend.baseUrl());
        assertFalse(latestDialog().isShowing());
        assertEquals(backend.baseUrl(), AccountSession.getHost());
        waitUntil(() -> backend.openSockets() == 1);
    }

    @Test
    public void logDisplayShowsNewestLogText() throws Exception {
        // The late date in the name and a modified time 86,400,000 ms (24 h) ahead both make this
        // the newest log, which the viewer is expected to show.
        File log = new File(LogWriter.externalLogDir(), "app_2099_01_03_main.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "hello from the log\n".getBytes(StandardCharsets.UTF_8));
        log.setLastModified(System.currentTimeMillis() + 86_400_000L);
        click(openMain(), R.id.bt_log_display);
        // openMain stored the activity in listen, and that activity started the viewer.
        LogDisplayActivity display = follow(listen, LogDisplayActivity.class);
        assertTrue(((TextView) display.findViewById(R.id.tv_log)).getText().toString().contains("hello from the log"));
    }

    /**
     * Opens settings, taps the advanced row and builds the screen that tap started.
     */
    private SettingsAdvanceActivity openAdvanced() {
        SettingsActivity s = openSettings();
        click(s, R.id.rl_advance);
        return follow(s, SettingsAdvanceActivity.class);
    }

    @Test
    public void weworkKeyIsRequiredStoredAndVerified() throws Exception {
        SettingsAdvanceActivity advanced = openAdvanced();
        click(advanced, R.id.rl_wework_key);
        // Saving an empty field shows the empty-input toast and keeps the dialog open.
        clickInDialog("保存");
        assertEquals("请勿为空！", toast());
        assertTrue(latestDialog().isShowing());
        // Surrounding spaces are trimmed and @app appended, so " abc " is stored as abc@app under
        // the account-prefixed key. It is pushed in one robotInfo update, and after the success
        // toast the backend's robot record holds it.
        dialogInput().setText(" abc ");
        clickInDialog("保存");
        assertFalse(latestDialog().isShowing());
        assertEquals("abc@app", Prefs.getInstance().getString(AccountSession.keyPrefix() + "weworkMP", ""));
        assertEquals("abc@app", awaitCall("/robot/robotInfo/update", 1).json().get("weworkMP").getAsString());
        waitUntil(() -> "企业微信授权验证成功".equals(toast()));
        assertEquals("abc@app", backend.robot("r1").get("weworkMP").getAsString());
    }

    @Test
    public void autoDimDelayInMinutesIsPushedAsSeconds() throws Exception {
        // configSupported lets the backend accept config pushes. awaitConfigLoaded makes sure the
        // fetched config is applied before the dialog is used.
        backend.configSupported("r1");
        SettingsAdvanceActivity advanced = openAdvanced();
        awaitConfigLoaded();
        click(advanced, R.id.rl_auto_dim);
        // The second choice opens a minutes field prefilled with 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("1", dialogInput().getText().toString());
        // Zero is refused and the dialog stays open; 2 is accepted and pushed as 2 × 60 = 120
        // seconds.
        dialogInput().setText("0");
        clickInDialog("修改");
        assertTrue(latestDialog().isShowing());
        dialogInput().setText("2");
        clickInDialog("修改");
        assertFalse(latestDialog().isShowing());
        JsonObject dim = awaitConfigPush("autoDimScreen").json().getAsJsonObject("autoDimScreen");
        assertEquals(120, dim.get("seconds").getAsInt());
    }

    @Test
    public void accessibilityGuideOpensSystemSettings() {
        // With overlays allowed, the main button opens the guide. The guide's button starts the
        // system accessibility settings and finishes the guide.
        ShadowSettings.setCanDrawOverlays(true);
        SettingsActivity s = openSettings();
        click(s, R.id.bt_open_main);
        AccessibilityGuideActivity guide = follow(s, AccessibilityGuideActivity.class);
        click(guide, R.id.bt_open_accessibility);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());
        assertTrue(guide.isFinishing());
    }

    /** Publishes an update, taps the settings update row and opens the screen the app starts. */
    private AppUpdateActivity openUpdate(int minVersionCode) throws Exception {
        SettingsActivity s = openSettings();
        JsonObject update = new JsonObject();
        // The download URL points at the backend, so the request recorded by the download manager
        // can be compared with it.
        update.addProperty("versionCode", 99);
        update.addProperty("minVersionCode", minVersionCode);
        update.addProperty("title", "v99");
        update.addProperty("downloadUrl", backend.url("/app-99.apk"));
        backend.publishUpdate(s.getString(R.string.app_name), update);
        click(s, R.id.rl_update);
        // The update screen is started through the application context, so the wait is on the
        // application's started intents, not on the settings activity's.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return org.robolectric.Robolectric.buildActivity(AppUpdateActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void updateIsDownloadedWithProgressAndArchiveChecked() throws Exception {
        AppUpdateActivity u = openUpdate(0);
        AlertDialog dialog = u.getDialog();
        // Before downloading, the positive button offers an immediate update. Clicking it enqueues
        // a download and disables the button.
        assertEquals("立即更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DownloadManager.Request request = shadowOf(u.getDownloadManager()).getRequest(u.getDownloadId());
        assertEquals(backend.url("/app-99.apk"), shadowOf(request).getUri().toString());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // Progress is bytes so far over total size: 250 of 1000 shows as 25% once the main looper
        // runs.
        shadowOf(request).setTotalSize(1000);
        shadowOf(request).setBytesSoFar(250);
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        idle();
        assertEquals("正在下载更新：25%", shadowOf(dialog).getMessage().toString());
        // the file the download manager reports is no APK of this app: rejected, retry offered
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("安装包无效或版本不匹配，请重试", shadowOf(dialog).getMessage().toString());
        assertEquals("重新下载", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // retried, and this time a real archive of this app at versionCode 99 arrives: handed to the installer
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // On the retry, an archive of this package at versionCode 99 is written to the screen's
        // download path and installs are allowed, so success leads to the installer.
        byte[] apk = buildApk(app.getPackageName(), 99);
        Files.write(new File(u.getApkPath()).toPath(), apk);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(shadowOf(u.getDownloadManager()).getRequest(u.getDownloadId())).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("安装更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The install intent views a content uri from the app's file provider with read permission
        // granted, and reading it returns exactly the written archive.
        Intent install = shadowOf(u).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (java.io.InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertTrue(java.util.Arrays.equals(apk, in.readAllBytes()));
        }
        // When the update is optional, the negative button finishes the screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(u.isFinishing());
    }

    /** A minimal archive (manifest only) of the given package and versionCode, built with Debian's aapt. */
    private static byte[] buildApk(String pkg, int versionCode) throws Exception {
        // Needs aapt on the PATH and the framework resources at the given path. A non-zero exit
        // fails the test before any bytes are read.
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        File out = new File(dir, "out.apk");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\" android:versionCode=\"" + versionCode + "\" />").getBytes(StandardCharsets.UTF_8));
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return Files.readAllBytes(out.toPath());
    }

    @Test
    public void forcedUpdateHasNoWayOut() throws Exception {
        // A minVersionCode equal to the published versionCode 99 makes the update mandatory: no
        // cancel button is shown and back does not finish the screen.
        AppUpdateActivity u = openUpdate(99);
        assertFalse(u.getDialog().getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        u.onBackPressed();
        assertFalse(u.isFinishing());
    }

    @Test
    public void screenCaptureGrantIsRequested() {
        SettingsAdvanceActivity advanced = openAdvanced();
        // The capture screen asks for a result. Answering RESULT_CANCELED shows the denial toast
        // and finishes the screen.
        click(advanced, R.id.rl_screen_capture);
        GetScreenShotActivity shot = follow(advanced, GetScreenShotActivity.class);
        Intent request = shadowOf(shot).getNextStartedActivityForResult().intent;
        shadowOf(shot).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("录屏授权被拒绝", toast());
        assertTrue(shot.isFinishing());
    }
}
