/*
 * Shows the newest log file LogWriter wrote, or the log writer's status when there is
 * none.
 */
package cn.cyranex.client.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import app.automation.LogWriter
import cn.cyranex.client.R

class LogDisplayActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_display)
        val file = LogWriter.listLogFiles().maxByOrNull { it.lastModified() }
        findViewById<TextView>(R.id.tv_log).text = if (file == null) {
            LogWriter.describeStatus()
        } else {
            file.name + "\n" + file.readText()
        }
    }
}
