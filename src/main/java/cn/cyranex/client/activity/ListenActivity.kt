/*
 * The main screen (launcher): opens the log display, the host picker, the payment link check
 * (ListenClickListener 0, 1, 2) and the settings screen, and starts the command WebSocket.
 */
package cn.cyranex.client.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import app.automation.WebSocketConnection
import app.listener.ListenClickListener
import cn.cyranex.client.R

class ListenActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listen)
        findViewById<Button>(R.id.bt_log_display).setOnClickListener(ListenClickListener(this, 0))
        findViewById<Button>(R.id.bt_host_list).setOnClickListener(ListenClickListener(this, 1))
        findViewById<Button>(R.id.bt_payment).setOnClickListener(ListenClickListener(this, 2))
        findViewById<Button>(R.id.bt_settings).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        // The command channel starts with the main screen; it does nothing while no robot id is set.
        WebSocketConnection.INSTANCE.connect()
    }
}
