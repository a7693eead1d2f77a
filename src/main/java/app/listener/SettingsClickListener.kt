/*
 * Handles each settings-screen button by the action code fixed at construction. Code 0 shuts the
 * app down, and code 1 takes the user through the robot-id, overlay, background-popup and
 * accessibility setup before the service is used. Code 2 lists the ids of messages waiting in the
 * dispatcher queue, code 3 edits the daily usage time window kept in Prefs, and any other code
 * opens a donation dialog. Each instance handles only the code it was built with.
 */
package app.listener

import android.app.AlertDialog
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TimePicker
import app.automation.AccessibilityStatus
import app.automation.ForceStopHelper
import dialog.ActionDialog
import dialog.DialogItem
import dialog.DialogItemAction
import app.payment.PaymentClickListener
import app.permission.BackgroundPopupChecker
import account.AccountSession
import util.Prefs
import app.wework.MessageDispatcher
import cn.cyranex.client.R
import cn.cyranex.client.activity.AccessibilityGuideActivity
import cn.cyranex.client.activity.SettingsActivity
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import kotlin.system.exitProcess

class SettingsClickListener(val activity: SettingsActivity, val action: Int) : View.OnClickListener{
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                com.blankj.utilcode.util.LogUtils.e("------用户点击强制停止应用------")
                // Cleanup has to run before this point because exitProcess(0) never returns, so
                // nothing placed after it in this branch would run.
                ForceStopHelper.beforeExit(activity)
                activity.finish()
                exitProcess(0)
            }

            1 -> {
                // The button is refreshed first so that it shows the current state even when one
                // of the early returns below ends this branch.
                activity.updateMainButton()

                // This setup path runs only while the accessibility service is off. The checks run
                // in order and only the first missing prerequisite is reported, so the guide
                // screen opens only once the robot id, the overlay permission and the
                // background-popup permission are all in place.
                if (!AccessibilityStatus.isServiceEnabled()) {
                    // A robot id that is empty or only whitespace stops the flow here, before any
                    // permission is checked.
                    if (AccountSession.getRobotId().isBlank()) {
                        ToastUtils.showShort("请先填写并保存机器人id~")
                        return
                    }

                    if (!Settings.canDrawOverlays(Utils.getApp())) {
                        ToastUtils.showLong("请先打开悬浮窗权限！")
                    } else if (!BackgroundPopupChecker.hasBackgroundPopupPermission(Utils.getApp())) {
                        // A missing background-popup permission shows the same message as a
                        // missing overlay permission.
                        ToastUtils.showLong("请先打开悬浮窗权限！")
                    } else if (!AccessibilityStatus.isServiceEnabled()) {
                        activity.startActivity(
                            Intent(
                                activity,
                                AccessibilityGuideActivity::class.java,
                            ),
                        )
                    }
                } else if (BackgroundPopupChecker.statusCode() > 0) {
                    // The service is on, but statusCode() is above zero, so the user is sent to
                    // the system accessibility settings and the second button refresh is skipped.
                    activity.startActivity(
                        Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS),
                    )
                    return
                } else {
                    activity.updateMainButton()
                }
            }

            2 -> {
                // The ids are copied once, when the dialog opens, so the list does not follow
                // later changes to the queue. An empty queue still opens a dialog with only the
                // title and the close action.
                val messageQueue = MessageDispatcher.current().messageQueue
                val array = messageQueue.map { it.messageId }.toTypedArray()

                ActionDialog.ListBuilder(activity).apply {
                    // One shared listener serves every row.
                    val itemListener = NoOpDialogListener()
                    for (item in array) {
                        items.add(DialogItemAction(this, DialogItem(item), itemListener))
                    }
                    setTitle("待执行消息列表")

                    addAction("关闭", DialogDismissAction())
                }.create().show()
            }

            3 -> {
                // The layout is inflated with no parent because the dialog attaches it later
                // through setView.
                val view = activity.layoutInflater.inflate(R.layout.dialog_time_picker, null)
                val startTimePicker = view.findViewById<TimePicker>(R.id.startTimePicker)
                val endTimePicker = view.findViewById<TimePicker>(R.id.endTimePicker)

                startTimePicker.setIs24HourView(true)
                endTimePicker.setIs24HourView(true)

                // The pickers start from the saved window, or from 08:00 to 22:00 when nothing has
                // been saved.
                startTimePicker.hour = Prefs.getInstance().getInt("startUseTimeHour",8)
                startTimePicker.minute = Prefs.getInstance().getInt("startUseTimeMinute",0)

                endTimePicker.hour = Prefs.getInstance().getInt("endUseTimeHour",22)
                endTimePicker.minute = Prefs.getInstance().getInt("endUseTimeMinute",0)

                // The listener receives the picker objects themselves, so it reads whatever time
                // they show when the button is tapped.
                AlertDialog.Builder(activity)
                    .setView(view)
                    .setPositiveButton("确定", TimeRangeDialogListener(startTimePicker, endTimePicker))  // 使用 TimeRangeDialogListener 处理确定按钮点击
                    .setNegativeButton("取消", DismissDialogListener())  // 使用 DismissDialogListener 处理取消按钮点击
                    .show()
            }

            else -> {
                // Any Throwable raised while building or showing this dialog ends in the same
                // toast. PaymentClickListener runs later, on a tap, so its failures are outside
                // this try.
                try {
                    val builder = ActionDialog.MessageBuilder(activity)
                    builder.setTitle(activity.getString(R.string.host_list))
                    builder.setTitle("捐赠")
                    builder.message = "如果你觉得" + activity.getString(R.string.app_name) + "很棒，可否愿意花一点点钱请作者喝杯咖啡"

                    builder.addAction("支付宝", PaymentClickListener(2, activity))

                    builder.create().show()
                } catch (e: Throwable) {
                    ToastUtils.showLong("打开支付宝失败，你可能还没有安装支付宝客户端")
                }
            }
        }
    }
}
