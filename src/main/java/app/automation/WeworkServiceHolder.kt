/*
 * Holds the running WeWork accessibility service. ScreenMonitor sets it when the system connects
 * the service; reading it before then throws (Kotlin) or gives null (Java field access).
 */
package app.automation

import app.wework.ScreenMonitor

object WeworkServiceHolder {
    lateinit var weworkService: ScreenMonitor
}
