/*
 * Runs the settings screen: onCreate wires each row, switch and button to a separate listener
 * object, many of which take this activity plus an integer selector. Config switches are re-bound
 * from ConfigSession both at creation and whenever its listeners fire, through a callback
 * registered in onCreate and removed in onDestroy. Log sharing is a chain of dialogs:
 * showShareDialog lists days, and showDayFilesDialog lists one day's files with buttons that lead
 * back or re-show the same day. Background work goes through runExportTask onto a single-thread
 * executor, and onDestroy tears down the executor, the handler callbacks and the current dialog.
 */
package cn.cyranex.client.activity

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.automation.AccessibilityStatus
import app.automation.GroupApi
import app.automation.FlowWindowStarter
import app.automation.LogWriter
import app.automation.OverlayPermissionRequester
import app.automation.ConfigSession
import cn.cyranex.client.R
import cn.cyranex.ui.NekoUi
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import dialog.ActionDialog
import app.listener.ClearQueueClickListener
import app.listener.DaysRepeatListener
import app.listener.DaysStatusListener
import app.listener.AutoSwitchFiltersSwitchListener
import app.listener.LogDialogListener
import app.listener.PrioritizeMentionedSwitchListener
import app.listener.NavClickListener
import app.listener.RowClickListener
import app.listener.SettingsClickListener
import app.listener.TaskRunnable
import app.permission.BackgroundPopupChecker
import util.Prefs
import account.AccountSession
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * SettingsActivity 设置页。
 *
 * 各个点击行为委托给独立的监听器处理。
 */
class SettingsActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_OPTION = 0
    }

    /**
     * Single worker thread, so submitted tasks run one after another; onDestroy calls shutdownNow
     * on it, so it cannot be reused after the page is gone.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Bound to the main looper; onDestroy clears every pending callback and message on it with a
     * null token.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * While true, runExportTask drops any new request instead of queueing it.
     */
    var exporting: Boolean = false

    /**
     * Holds only the most recently created dialog; each show call overwrites it, and onDestroy
     * dismisses whatever it points to.
     */
    var dialog: ActionDialog? = null

    // 配置变化时刷新开关
    val refreshListener: () -> Unit = {
        if (!isFinishing && !isDestroyed) {
            // The finishing and destroyed check keeps a late ConfigSession notification from
            // touching views of a page that is closing.
            refreshSwitches()
        }
    }

    /**
     * files and labels share indexes, and nonEmptyIndexes holds indexes into both; for example,
     * four files where only 0 and 2 have content give nonEmptyIndexes [0, 2].
     */
    data class LogDay(
        val date: String,
        val files: List<File>,
        val labels: Array<String>,
        val totalBytes: Long,
        val nonEmptyIndexes: List<Int>
    )

    /**
     * onCreate
     *
     * 初始化设置页，并把各个独立的点击监听器绑定到对应视图。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_settings)
        NekoUi.install(this)
        findViewById<ImageView>(R.id.iv_back_left).setOnClickListener(NavClickListener(this, DEFAULT_OPTION))
        refreshSwitches()
        /**
         * When both options are on, the auto-switch option is turned off first, so the switch
         * state read further down already reflects the change.
         */
        if (AccountSession.isAutoSwitchMessageFilters() && Prefs.getInstance().getBoolean("prioritizeMentionedUnreadChats", false)) {
            AccountSession.setAutoSwitchMessageFilters(false)
        }
        findViewById<Switch>(R.id.sw_prioritize_mentioned_unread_chats).isChecked =
            Prefs.getInstance().getBoolean("prioritizeMentionedUnreadChats", false)
        findViewById<Switch>(R.id.sw_prioritize_mentioned_unread_chats)
            .setOnCheckedChangeListener(PrioritizeMentionedSwitchListener(this))
        findViewById<Switch>(R.id.sw_auto_switch_message_filters).isChecked =
            AccountSession.isAutoSwitchMessageFilters()
        findViewById<Switch>(R.id.sw_auto_switch_message_filters)
            .setOnCheckedChangeListener(AutoSwitchFiltersSwitchListener(this))
        findViewById<TextView>(R.id.tv_message_queue_check).setOnClickListener(SettingsClickListener(this, 2))
        findViewById<TextView>(R.id.tv_message_queue_clear).setOnClickListener(ClearQueueClickListener())
        findViewById<RelativeLayout>(R.id.rl_reply_strategy).setOnClickListener(RowClickListener(this, 2))
        findViewById<RelativeLayout>(R.id.rl_use_time).setOnClickListener(SettingsClickListener(this, 3))
        findViewById<RelativeLayout>(R.id.rl_log).setOnClickListener(NavClickListener(this, 2))
        findViewById<RelativeLayout>(R.id.rl_update).setOnClickListener(RowClickListener(this, 3))
        findViewById<RelativeLayout>(R.id.rl_donate).setOnClickListener(SettingsClickListener(this, 4))
        findViewById<RelativeLayout>(R.id.rl_share).setOnClickListener(RowClickListener(this, 0))
        findViewById<Button>(R.id.btn_force_exit).setOnClickListener(SettingsClickListener(this, 0))
        findViewById<RelativeLayout>(R.id.rl_advance).setOnClickListener(NavClickListener(this, 1))
        updateFlowButton()
        findViewById<Button>(R.id.bt_open_flow).setOnClickListener(RowClickListener(this, 1))
        updateMainButton()
        findViewById<Button>(R.id.bt_open_main).setOnClickListener(SettingsClickListener(this, 1))
        /**
         * Registered after the views are wired so a notification always finds switches to bind;
         * the matching remove is in onDestroy.
         */
        ConfigSession.listeners.add(refreshListener)
        /**
         * Runs after the listener is added, so changes it reports through ConfigSession listeners
         * reach this page.
         */
        GroupApi.resetConfigAndFetch(true)
    }

    /**
     * onDestroy
     *
     * 页面销毁时注销监听，清理弹窗、执行器和主线程回调。
     */
    override fun onDestroy() {
        // Unregistering first stops the shared listener list from keeping this activity alive
        // after it is destroyed.
        ConfigSession.listeners.remove(refreshListener)
        dialog?.dismiss()
        dialog = null
        executor.shutdownNow()
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * showShareDialog
     *
     * 显示日志分享弹窗入口。
     */
    fun showShareDialog(status: String, days: List<LogDay>) {
        // Each entry reads as date, file count and formatted total size, e.g. a day with 3 files
        // shows "<date> · 3份 · <size>".
        val entries: Array<String> = days.map { entry: LogDay ->
            val totalSize: String = LogWriter.formatSize(entry.totalBytes)
            "${entry.date} · ${entry.files.size}份 · $totalSize"
        }.toTypedArray()
        ActionDialog.Builder(this).apply {
            setTitle("日志文件分享 · $status")
            // The listener receives the same days list and status, so it can map a tapped row back
            // to its LogDay.
            setItems(entries, LogDialogListener(this@SettingsActivity, days, status))
        }.create().also { dialog = it }?.show()
    }

    /**
     * showDayFilesDialog
     *
     * 显示某一天下的日志文件列表。
     */
    fun showDayFilesDialog(days: List<LogDay>, position: Int, status: String, existOnly: Boolean) {
        // position must be a valid index into days; an out-of-range value throws before any dialog
        // is built.
        val day: LogDay = days[position]
        // With existOnly true every file index is listed, otherwise only non-empty ones; for four
        // files with nonEmptyIndexes [0, 2], false shows labels 0 and 2 and true shows 0 to 3.
        val indexes: List<Int> = if (existOnly) {
            day.files.indices.toList()
        }else{
            day.nonEmptyIndexes
        }
        ActionDialog.Builder(this).apply {
            // The title switches to the no-non-empty-log text when the chosen index list is empty.
            setTitle("${day.date} · ${if (indexes.isEmpty()) "无非空日志" else "选择日志文件"}")
            setItems(indexes.map { idx: Int -> day.labels[idx] }.toTypedArray(), LogDialogListener(this@SettingsActivity, day, indexes))
            addButton("返回日期", DaysStatusListener(this@SettingsActivity, days, status))
            // The toggle appears only when at least one file is empty, since otherwise both modes
            // list the same files; its label names the mode the tap switches to.
            if (day.nonEmptyIndexes.size < day.files.size) {
                addButton(if (existOnly) "隐藏空文件" else "显示空文件", DaysRepeatListener(this@SettingsActivity, days, position, status, existOnly))
            }
        }.create().also { dialog = it }?.show()
    }

    /**
     * Re-checks both buttons on every return to the page, which picks up permission or service
     * changes made on other screens.
     */
    override fun onResume() {
        super.onResume()
        updateFlowButton()
        updateMainButton()
    }

    /**
     * refreshSwitches
     *
     * 用最新状态重新绑定配置开关。
     */
    fun refreshSwitches() {
        // Each switch is paired with its ConfigSession key; calling this again re-applies the
        // current stored values.
        ConfigSession.bindSwitch(findViewById(R.id.sw_encrypt), "encrypt")
        ConfigSession.bindSwitch(findViewById(R.id.sw_receive), "autoReply")
        ConfigSession.bindSwitch(findViewById(R.id.sw_auto_close_new_message_notice), "autoCloseNewMessageNotice")
        ConfigSession.bindSwitch(findViewById(R.id.sw_auto_reject_incoming_calls), "autoRejectIncomingCalls")
        ConfigSession.bindSwitch(findViewById(R.id.sw_use_time), "useTime")
        ConfigSession.bindSwitch(findViewById(R.id.sw_show_flow_window), "showFlowWindow")
        ConfigSession.bindSwitch(findViewById(R.id.sw_update), "checkUpdate")
    }

    /**
     * updateFlowButton
     *
     * 根据 SDK 版本和权限状态更新悬浮窗按钮文案，权限齐全时启动悬浮窗。
     */
    fun updateFlowButton() {
        val button: TextView = findViewById(R.id.bt_open_flow)
        // On API 26 and above only the accessibility service is checked; below that, the overlay
        // permission and then the background popup permission must both be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!AccessibilityStatus.isServiceEnabled()) {
                button.text = "请先开启无障碍服务"
            } else {
                FlowWindowStarter.start()
                button.text = "悬浮窗权限已开启"
            }
        } else if (!Settings.canDrawOverlays(Utils.getApp())) {
            button.text = "开启悬浮窗权限"
        } else {
            // When the background popup permission is missing, the method returns before starting
            // the flow window, leaving the button text as it was.
            if(!BackgroundPopupChecker.hasBackgroundPopupPermission(Utils.getApp())){
                ToastUtils.showShort("请同时打开后台弹出界面权限~")
                OverlayPermissionRequester.openPermissionSettings(this)
                return
            }
            FlowWindowStarter.start()
            button.text = "悬浮窗权限已开启"
        }
    }

    /**
     * updateMainButton
     *
     * 根据无障碍服务状态设置主功能按钮样式和文案。
     */
    fun updateMainButton() {
        // Both background and text are set in each branch, so repeated calls from onResume always
        // replace the previous state.
        if (AccessibilityStatus.isServiceEnabled()) {
            findViewById<Button>(R.id.bt_open_main).setBackgroundResource(R.drawable.comment_gray_btn)
            findViewById<Button>(R.id.bt_open_main).text = "主功能已开启"
        } else {
            findViewById<Button>(R.id.bt_open_main).setBackgroundResource(R.drawable.comment_red_btn)
            findViewById<Button>(R.id.bt_open_main).text = "开启主功能"
        }
    }

    /**
     * 在后台执行任务，同一时间只运行一个，运行期间禁用日志入口。
     */
    fun <T> runExportTask(task: () -> T, onSuccess: (T) -> Unit) {
        // Requests are dropped while a task is running or the page is closing, so at most one task
        // is submitted at a time.
        if (exporting || isFinishing || isDestroyed) return
        exporting = true
        // The log row stays disabled so it cannot start a second export while exporting is true.
        findViewById<RelativeLayout>(R.id.rl_log).isEnabled = false
        executor.execute(TaskRunnable(task, this@SettingsActivity, onSuccess))
    }
}
