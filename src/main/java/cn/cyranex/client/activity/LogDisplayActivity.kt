/*
 * Shows the end of the newest log file LogWriter wrote, or the log writer's status when there is
 * none.
 */
package cn.cyranex.client.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import app.automation.LogWriter
import cn.cyranex.client.R
import java.io.RandomAccessFile

class LogDisplayActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_display)
        val file = LogWriter.listLogFiles().maxByOrNull { it.lastModified() }
        findViewById<TextView>(R.id.tv_log).text = if (file == null) {
            LogWriter.describeStatus()
        } else {
            RandomAccessFile(file, "r").use { raf ->
                val start = maxOf(0L, raf.length() - MAX_BYTES)
                val bytes = ByteArray((raf.length() - start).toInt())
                raf.seek(start)
                raf.readFully(bytes)
                file.name + "\n" + String(bytes, Charsets.UTF_8)
            }
        }
    }

    companion object {
        private const val MAX_BYTES = 64 * 1024L
    }
}
