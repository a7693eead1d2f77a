/*
 * Tests the settings screen opened through openSettings: how it shows service state, loads robot
 * config from the backend and pushes changes back. Config-backed controls are tested with
 * configSupported set on robot r1. Each test waits with awaitConfigLoaded before changing a
 * control and uses awaitConfigPush to find the matching request; without configSupported, changes
 * stay local. Other tests cover the mutually exclusive message-filter switches, the setup buttons,
 * force exit, the pending message queue, the donate and share intents, and log export through the
 * file provider.
 */
package cn.cyranex.client.activity;

import cn.cyranex.client.R;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import account.AccountSession;
import app.automation.ConfigSession;
import app.automation.FlowWindowStarter;
import app.automation.LogWriter;
import app.automation.WeworkServiceHolder;
import app.wework.MessageDispatcher;
import app.wework.ScreenMonitor;
import cn.cyranex.client.model.WeworkMessageBean;
import cn.cyranex.stub.RobotBackendStandIn;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import util.Prefs;

// Tests the settings screen, opened from the launcher's entry, against the stand-in backend.
public class SettingsScreenTest extends ScreensTestBase {

    /**
     * Builds the enabled object in which the backend stores a switch setting.
     */
    private static JsonObject enabled(boolean on) {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", on);
        return o;
    }

    @Test
    public void openShowsStateFetchesConfigAndRebindsSwitches() throws Exception {
        backend.configSupported("r1");
        // The backend's client settings turn encrypt on before the screen opens.
        backend.robot("r1").getAsJsonObject("clientSettings").add("encrypt", enabled(true));
        SettingsActivity s = openSettings();
        assertEquals("开启主功能", ((Button) s.findViewById(R.id.bt_open_main)).getText().toString());
        // With no accessibility service on, the flow button first asks for it.
        assertEquals("请先开启无障碍服务", ((Button) s.findViewById(R.id.bt_open_flow)).getText().toString());
        // the fetch started by onCreate applies the backend's value and the listener re-binds it
        waitUntil(((Switch) s.findViewById(R.id.sw_encrypt))::isChecked);
        assertEquals(1, Prefs.getInstance().getInt("encryptType", 0));
    }

    @Test
    public void toggledConfigSwitchIsSavedOnBackend() throws Exception {
        backend.configSupported("r1");
        SettingsActivity s = openSettings();
        awaitConfigLoaded();
        Switch sw = s.findViewById(R.id.sw_auto_reject_incoming_calls);
        boolean before = sw.isChecked();
        // Clicking disables the switch while the push is in flight. It is re-enabled afterwards,
        // showing the flipped value that was pushed.
        sw.performClick();
        assertFalse(sw.isEnabled());
        RobotBackendStandIn.Call call = awaitConfigPush("autoRejectIncomingCalls");
        assertEquals(!before, call.json().getAsJsonObject("autoRejectIncomingCalls").get("enabled").getAsBoolean());
        waitUntil(sw::isEnabled);
        assertEquals(!before, sw.isChecked());
    }

    @Test
    public void toggleWithoutBackendConfigIsKeptLocally() throws Exception {
        SettingsActivity s = openSettings();
        awaitConfigLoaded();
        Switch sw = s.findViewById(R.id.sw_auto_reject_incoming_calls);
        boolean before = sw.isChecked();
        // Without configSupported the backend does not take the push. The switch still flips and a
        // toast says the change was kept on the device only.
        sw.performClick();
        waitUntil(sw::isEnabled);
        assertEquals("已保存到本机，当前后端未支持配置同步", toast());
        assertEquals(!before, sw.isChecked());
    }

    @Test
    public void openingSettingsOffersTheLocalGroupQrCodeOnce() throws Exception {
        backend.configSupported("r1");
        // A locally stored true groupQrCode is offered as a push with initializeOnly=true and
        // exactly that body.
        Prefs.getInstance().putBoolean("groupQrCode", true, true);
        openSettings();
        Supplier<List<RobotBackendStandIn.Call>> pushes = () -> backend.requests().stream()
                .filter(c -> c.path.equals("/robot/robotInfo/config/update") && c.json().has("groupQrCode"))
                .collect(Collectors.toList());
        // Waiting until no keys are pending makes sure the offer has settled before the pushes are
        // counted.
        waitUntil(() -> pushes.get().size() == 1 && ConfigSession.pendingKeys.isEmpty());
        assertEquals("{\"groupQrCode\":{\"enabled\":true}}", pushes.get().get(0).body);
        assertEquals("true", pushes.get().get(0).url.queryParameter("initializeOnly"));
        // After 200 ms and a looper idle there is still only one push, so opening the screen does
        // not repeat the offer.
        Thread.sleep(200);
        idle();
        assertEquals(1, pushes.get().size());
    }

    @Test
    public void messageFilterSwitchesExcludeEachOther() {
        SettingsActivity s = openSettings();
        Switch prioritize = s.findViewById(R.id.sw_prioritize_mentioned_unread_chats);
        Switch autoSwitch = s.findViewById(R.id.sw_auto_switch_message_filters);
        // Each switch turns the other off, both on screen and in its stored value, in either
        // order.
        autoSwitch.performClick();
        assertTrue(AccountSession.isAutoSwitchMessageFilters());
        prioritize.performClick();
        assertTrue(Prefs.getInstance().getBoolean("prioritizeMentionedUnreadChats", false));
        assertFalse(autoSwitch.isChecked());
        assertFalse(AccountSession.isAutoSwitchMessageFilters());
        autoSwitch.performClick();
        assertTrue(AccountSession.isAutoSwitchMessageFilters());
        assertFalse(prioritize.isChecked());
        assertFalse(Prefs.getInstance().getBoolean("prioritizeMentionedUnreadChats", true));
    }

    @Test
    public void mainAndFlowButtonsLeadThroughSetup() {
        // An empty robot id blocks the main button first and missing overlay permission next,
        // which decides the order of the two toasts.
        AccountSession.setRobotId("");
        SettingsActivity s = openSettings();
        click(s, R.id.bt_open_main);
        assertEquals("请先填写并保存机器人id~", toast());
        AccountSession.setRobotId("r1");
        click(s, R.id.bt_open_main);
        assertEquals("请先打开悬浮窗权限！", toast());
        ShadowSettings.setCanDrawOverlays(true);
        // with overlays allowed the main button leads to the guide (OtherScreensTest); so does the flow button
        click(s, R.id.bt_open_flow);
        assertEquals(AccessibilityGuideActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // once the service is on, the main button shows it even before the service connects
        accessibilityOn();
        click(s, R.id.bt_open_main);
        assertEquals("主功能已开启", ((Button) s.findViewById(R.id.bt_open_main)).getText().toString());
        // connected, the flow button shows it and the floating window opens
        WeworkServiceHolder.weworkService = Robolectric.buildService(ScreenMonitor.class).create().get();
        click(s, R.id.bt_open_flow);
        assertEquals("悬浮窗权限已开启", ((Button) s.findViewById(R.id.bt_open_flow)).getText().toString());
        assertNotNull(FlowWindowStarter.window);
    }

    @Test
    public void forceExitWithNoServiceCleansUpAndExits() {
        SettingsActivity s = openSettings();
        SecurityManager old = System.getSecurityManager();
        // The manager allows every permission, so it can be installed and later removed. It turns
        // System.exit into a SecurityException carrying the status: exit 0 is expected, reaching
        // the next line without an exit fails the test, and finally restores the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            s.findViewById(R.id.btn_force_exit).performClick();
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        // The activity was finished before the exit was attempted.
        assertTrue(s.isFinishing());
    }

    @Test
    public void pendingQueueIsListedAndCleared() {
        // A queued message whose id must appear in the queue dialog; the clear row afterwards
        // empties the dispatcher's queue.
        WeworkMessageBean m = new WeworkMessageBean();
        m.messageId = "msg-7";
        MessageDispatcher.current().getMessageQueue().offer(m, false);
        SettingsActivity s = openSettings();
        click(s, R.id.tv_message_queue_check);
        assertTrue(latestDialog().isShowing());
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "待执行消息列表"));
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "msg-7"));
        clickInDialog("关闭");
        assertFalse(latestDialog().isShowing());
        click(s, R.id.tv_message_queue_clear);
        assertTrue(MessageDispatcher.current().getMessageQueue().snapshot().isEmpty());
    }

    /** Picks 07:45 to 21:05 in the use-time dialog and taps OK. */
    private static void pickUseTime(SettingsActivity s) {
        click(s, R.id.rl_use_time);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker start = dialog.findViewById(R.id.startTimePicker);
        TimePicker end = dialog.findViewById(R.id.endTimePicker);
        // The start picker opens at hour 8 in both calls of this helper.
        assertEquals(8, start.getHour());
        start.setHour(7);
        start.setMinute(45);
        end.setHour(21);
        end.setMinute(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void useTimeWindowIsStoredOnlyOnceTheBackendAcceptsIt() throws Exception {
        // the backend is down, so no config is loaded: the refused times are not kept
        AccountSession.setHost("http://127.0.0.1:9");
        SettingsActivity s = openSettings();
        // The failed fetch leaves no config loaded, so picking times is refused and the start hour
        // stays unset at -1.
        waitUntil(() -> "网络请求失败，请稍后重试！".equals(toast()));
        pickUseTime(s);
        assertEquals("请先读取机器人配置，未保存修改", toast());
        assertEquals(-1, Prefs.getInstance().getInt("startUseTimeHour", -1));

        // Against the working backend with config support, the pick is pushed as zero-padded
        // HH:mm: 7:45 becomes 07:45 and 21:5 becomes 21:05.
        AccountSession.setHost(backend.baseUrl());
        backend.configSupported("r1");
        s = openSettings();
        awaitConfigLoaded();
        pickUseTime(s);
        JsonObject useTime = awaitConfigPush("useTime").json().getAsJsonObject("useTime");
        assertEquals("07:45", useTime.get("start").getAsString());
        assertEquals("21:05", useTime.get("end").getAsString());
        // The preferences change only after the push has been accepted, hence the wait for end
        // minute 5 before reading the start hour.
        waitUntil(() -> Prefs.getInstance().getInt("endUseTimeMinute", 0) == 5);
        assertEquals(7, Prefs.getInstance().getInt("startUseTimeHour", 0));
    }

    @Test
    public void donateDialogOpensPaymentPage() {
        SettingsActivity s = openSettings();
        // The donate dialog shows its title and a message that includes the app name. The payment
        // choice starts a view intent on the payment host and closes the dialog.
        click(s, R.id.rl_donate);
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "捐赠"));
        assertNotNull(findText(latestDialog().getWindow().getDecorView(),
                "如果你觉得" + s.getString(R.string.app_name) + "很棒，可否愿意花一点点钱请作者喝杯咖啡"));
        clickInDialog("支付宝");
        Intent intent = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("pay.service.example", intent.getData().getHost());
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void replyStrategyChoiceIsPushed() throws Exception {
        backend.configSupported("r1");
        SettingsActivity s = openSettings();
        awaitConfigLoaded();
        click(s, R.id.rl_reply_strategy);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first item is pushed as replyStrategy value -1 and dismisses the dialog.
        shadowOf(dialog).clickOnItem(0);
        assertFalse(dialog.isShowing());
        RobotBackendStandIn.Call call = awaitConfigPush("replyStrategy");
        assertEquals(-1, call.json().getAsJsonObject("replyStrategy").get("value").getAsInt());
    }

    @Test
    public void logFileIsListedByDayAndShared() throws Exception {
        File dir = LogWriter.externalLogDir();
        dir.mkdirs();
        // Two files dated the same day, one of 9 bytes and one empty, make a single day row
        // reading 2 files and 9 bytes.
        File log = new File(dir, "app_2099_01_02_main.log");
        Files.write(log.toPath(), "line one\n".getBytes(StandardCharsets.UTF_8));
        new File(dir, "app_2099_01_02_empty.log").createNewFile();
        SettingsActivity s = openSettings();
        click(s, R.id.rl_log);
        // Waits for the day dialog; the log row is enabled again by the time it shows.
        waitUntil(() -> s.getDialog() != null && s.getDialog().isShowing());
        assertTrue(s.findViewById(R.id.rl_log).isEnabled());
        clickInDialog("2099-01-02 · 2份 · " + LogWriter.formatSize(9));
        // only the non-empty file is listed until the toggle shows empty ones too
        clickInDialog("显示空文件");
        clickInDialog("隐藏空文件");
        // Choosing the 9-byte file shares it through a chooser whose send intent carries a file
        // provider uri. Querying that uri gives the original name and size 9, and the bytes are
        // copied under log_share in cacheDir.
        clickInDialog("日志 · " + LogWriter.formatSize(9));
        waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(s).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(s.getPackageName() + ".fileprovider", uri.getAuthority());
        try (android.database.Cursor c = s.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(log.getName(), c.getString(c.getColumnIndexOrThrow(android.provider.OpenableColumns.DISPLAY_NAME)));
            assertEquals(9, c.getLong(c.getColumnIndexOrThrow(android.provider.OpenableColumns.SIZE)));
        }
        assertEquals("line one\n", new String(Files.readAllBytes(new File(s.getCacheDir(), "log_share/" + log.getName()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void failedLogExportToastsAndFreesTheRow() throws Exception {
        File log = new File(LogWriter.externalLogDir(), "app_2099_01_04_gone.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        SettingsActivity s = openSettings();
        click(s, R.id.rl_log);
        waitUntil(() -> s.getDialog() != null && s.getDialog().isShowing());
        clickInDialog("2099-01-04 · 1份 · " + LogWriter.formatSize(1));
        // The file is deleted after it was listed, so the export fails with a toast and the log
        // row is enabled again.
        assertTrue(log.delete());
        clickInDialog("日志 · " + LogWriter.formatSize(1));
        waitUntil(() -> String.valueOf(toast()).startsWith("日志操作失败："));
        assertTrue(s.findViewById(R.id.rl_log).isEnabled());
    }

    @Test
    public void updateRowOpensUpdateScreenOrToastsNoUpdate() throws Exception {
        SettingsActivity s = openSettings();
        JsonObject update = new JsonObject();
        // A published versionCode of 0 shows the no-update toast; 99 starts AppUpdateActivity from
        // the application context.
        update.addProperty("versionCode", 0);
        backend.publishUpdate(s.getString(R.string.app_name), update);
        click(s, R.id.rl_update);
        waitUntil(() -> s.getString(R.string.update_no_update).equals(toast()));
        update.addProperty("versionCode", 99);
        backend.publishUpdate(s.getString(R.string.app_name), update);
        click(s, R.id.rl_update);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AppUpdateActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void backAndShareRows() {
        // the advanced row is followed by OtherScreensTest.openAdvanced
        SettingsActivity s = openSettings();
        // The share row starts a chooser whose send intent carries share_text; the back icon then
        // finishes the screen.
        click(s, R.id.rl_share);
        Intent send = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(s.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        click(s, R.id.iv_back_left);
        assertTrue(s.isFinishing());
    }
}
