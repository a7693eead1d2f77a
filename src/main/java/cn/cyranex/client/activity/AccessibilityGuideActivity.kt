/*
 * Tells the user to switch on the app's accessibility service and opens the system accessibility
 * settings for it.
 */
package cn.cyranex.client.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import cn.cyranex.client.R

class AccessibilityGuideActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accessibility_guide)
        findViewById<Button>(R.id.bt_open_accessibility).setOnClickListener {
            startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            finish()
        }
    }
}
