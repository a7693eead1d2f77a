/*
 * Helpers for moving through the WeWork window with the accessibility service.
 */
package app.wework

import android.view.accessibility.AccessibilityNodeInfo
import app.automation.WeworkServiceHolder

/**
 * The root node of the active window, polled every 100 ms for up to 3 s while the window has
 * none yet (or, with [requireWework], while it is not WeWork's). Null when none came, or when the
 * service is not connected; [logMissing] logs that case.
 */
fun awaitRootNode(requireWework: Boolean, logMissing: Boolean): AccessibilityNodeInfo? {
    val deadline = System.currentTimeMillis() + 3000L
    while (true) {
        val service: ScreenMonitor? = try {
            WeworkServiceHolder.weworkService
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        val root = service?.rootInActiveWindow
        if (root != null && (!requireWework || root.packageName?.toString() == "com.tencent.wework")) {
            return root
        }
        if (System.currentTimeMillis() >= deadline) {
            if (logMissing) com.blankj.utilcode.util.LogUtils.c("获取窗口根节点失败")
            return null
        }
        Thread.sleep(100L)
    }
}
