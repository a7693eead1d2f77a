/*
 * Advanced settings: the WeWork key (saved and checked by WeWorkKeySaveListener), the auto-dim
 * delay in seconds or minutes (SettingsDialogClickListener), and the screen-capture grant used
 * below Android 11 (GetScreenShotActivity).
 */
package cn.cyranex.client.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import account.AccountSession
import app.listener.DialogDismissAction
import app.listener.SettingsDialogClickListener
import app.listener.WeWorkKeySaveListener
import cn.cyranex.client.R
import dialog.ActionDialog
import util.Prefs

class SettingsAdvanceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_advance)
        findViewById<RelativeLayout>(R.id.rl_wework_key).setOnClickListener {
            val builder = ActionDialog.DialogBuilder(this)
            builder.setTitle("企业微信Key")
            builder.setMessage("请输入企业微信Key")
            builder.inputText = Prefs.getInstance().getString(AccountSession.keyPrefix() + "weworkMP", "")
            builder.addButton(getString(R.string.cancel), DialogDismissAction())
            builder.addButton("保存", WeWorkKeySaveListener(builder, this))
            builder.create().show()
        }
        findViewById<RelativeLayout>(R.id.rl_auto_dim).setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("降低亮度时间单位")
                .setItems(arrayOf<CharSequence>("秒", "分钟"), SettingsDialogClickListener(this, 1))
                .show()
        }
        findViewById<RelativeLayout>(R.id.rl_screen_capture).setOnClickListener {
            startActivity(Intent(this, GetScreenShotActivity::class.java))
        }
    }
}
