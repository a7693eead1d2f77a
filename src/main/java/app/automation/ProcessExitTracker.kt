/*
 * Records a fresh run identifier and start time each time initialize() runs, along with why the
 * previous run of the app ended, and exposes them as a JSON string. On Android 11 and later,
 * initialize() reads the platform's exit history, then saves the snapshot and a running start
 * count to the "process_health" preferences, swallowing any failure in either step. toJsonString()
 * only reads the shared fields, so before initialize() it reports an empty session id, a start
 * time of 0 and the reason "UNKNOWN".
 */
package app.automation

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import android.os.Process
import util.Prefs
import java.util.UUID
import org.json.JSONObject

object ProcessExitTracker {
  private var sessionId = ""
  private var processStartTime = 0L
  /**
   * Stays "UNKNOWN" when no earlier exit record is found or the platform is below Android 11;
   * becomes "READ_FAILED" if the lookup throws.
   */
  private var previousExitReason = "UNKNOWN"
  private var previousExitDescription = ""
  private var previousExitTimestamp = 0L

  fun initialize(context: Context) {
    sessionId = UUID.randomUUID().toString()
    processStartTime = System.currentTimeMillis()

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      runCatching {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val latest = activityManager
          .getHistoricalProcessExitReasons(context.packageName, 0, MAX_HISTORY)
          .firstOrNull { info -> info.timestamp < processStartTime }

        if (latest != null) {
          previousExitReason = exitReasonName(latest.reason)
          // A null description becomes empty, and longer text is cut to 500 characters.
          previousExitDescription = latest.description.orEmpty().take(MAX_DESCRIPTION_LENGTH)
          previousExitTimestamp = latest.timestamp
        }
      }.onFailure { error ->
        previousExitReason = "READ_FAILED"
        previousExitDescription =
          "${error.javaClass.simpleName}: ${error.message.orEmpty()}".take(MAX_DESCRIPTION_LENGTH)
      }
    }

    runCatching {
      val prefs = Prefs.open("process_health")
      // The count is read before any write, so a first start with no stored value saves 1.
      val startCount = prefs.getInt("processStartCount", 0) + 1
      prefs.putString("sessionId", sessionId, false)
      prefs.putLong("processStartTime", processStartTime, false)
      prefs.putInt(Process.myPid(), "processPid")
      prefs.putInt(startCount, "processStartCount")
      prefs.putString("previousExitReason", previousExitReason, false)
      prefs.putString("previousExitDescription", previousExitDescription, false)
      prefs.putLong("previousExitTimestamp", previousExitTimestamp, true)
    }
  }

  fun toJsonString(): String {
    return JSONObject(linkedMapOf(
      "processSessionId" to sessionId,
      "processStartTime" to processStartTime,
      "processPid" to Process.myPid(),
      "previousExitReason" to previousExitReason,
      "previousExitDescription" to previousExitDescription,
      "previousExitTimestamp" to previousExitTimestamp
    )).toString()
  }

  private fun exitReasonName(reason: Int): String {
    // Below Android 11 the raw reason code is returned as its digits.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return reason.toString()

    return when (reason) {
      ApplicationExitInfo.REASON_ANR -> "ANR"
      ApplicationExitInfo.REASON_CRASH -> "CRASH"
      ApplicationExitInfo.REASON_CRASH_NATIVE -> "CRASH_NATIVE"
      ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "DEPENDENCY_DIED"
      ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "EXCESSIVE_RESOURCE_USAGE"
      ApplicationExitInfo.REASON_EXIT_SELF -> "EXIT_SELF"
      ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "INITIALIZATION_FAILURE"
      ApplicationExitInfo.REASON_LOW_MEMORY -> "LOW_MEMORY"
      ApplicationExitInfo.REASON_OTHER -> "OTHER"
      ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "PERMISSION_CHANGE"
      ApplicationExitInfo.REASON_SIGNALED -> "SIGNALED"
      ApplicationExitInfo.REASON_USER_REQUESTED -> "USER_REQUESTED"
      ApplicationExitInfo.REASON_USER_STOPPED -> "USER_STOPPED"
      ApplicationExitInfo.REASON_UNKNOWN -> "UNKNOWN"
      else -> reason.toString()
    }
  }

  private const val MAX_HISTORY = 5
  private const val MAX_DESCRIPTION_LENGTH = 500
}
