/*
 * Helpers for moving through the WeWork window with the accessibility service.
 */
package app.wework

import android.view.accessibility.AccessibilityNodeInfo
import app.automation.WeworkServiceHolder

/**
 * The root node of the active window, polled every 100 ms for up to 3 s while the window has
 * none yet (also while the service is not connected); null when none came. The two flags change
 * nothing here (the one caller passes false, false).
 */
fun awaitRootNode(flag1: Boolean, flag2: Boolean): AccessibilityNodeInfo? {
    val deadline = System.currentTimeMillis() + 3000L
    while (true) {
        val service: ScreenMonitor? = try {
            WeworkServiceHolder.weworkService
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        val root = service?.rootInActiveWindow
        if (root != null) {
            return root
        }
        if (System.currentTimeMillis() >= deadline) {
            return null
        }
        Thread.sleep(100L)
    }
}
