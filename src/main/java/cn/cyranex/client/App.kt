/*
 * The app's start: installs the log file writer, restores its health, prunes old logs and records
 * the run.
 */
package cn.cyranex.client

import android.app.Application
import app.automation.LogWriter
import app.automation.ProcessExitTracker
import com.blankj.utilcode.util.LogUtils
import java.util.concurrent.TimeUnit

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        LogUtils.setFileWriter(LogWriter::writeLog)
        LogWriter.loadHealth()
        LogWriter.scheduler.scheduleWithFixedDelay({ LogWriter.deleteExpiredLogs() }, 0L, 1L, TimeUnit.DAYS)
        LogWriter.ready = true
        ProcessExitTracker.initialize(this)
    }
}
