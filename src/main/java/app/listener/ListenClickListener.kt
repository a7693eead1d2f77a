/*
 * Handles the listen-screen buttons by action code. Code 0 opens the log display, and code 1 shows
 * a host picker built from the first route's host plus the saved hosts. Any other code builds a
 * view intent for a payment page and checks whether an app can resolve it. The host branch also
 * adds the session's current host to the saved set, so later pickers include it.
 */
package app.listener

import android.content.Intent
import android.net.Uri
import android.view.View
import app.automation.RouteManager
import dialog.ActionDialog
import account.AccountSession
import util.Prefs
import cn.cyranex.client.R
import cn.cyranex.client.activity.ListenActivity
import cn.cyranex.client.activity.LogDisplayActivity

class ListenClickListener(val activity: ListenActivity, val action: Int): View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 ->
                activity.startActivity(Intent(activity, LogDisplayActivity::class.java))

            1 -> {
                // 获取常用的Host列表
                val hostList = Prefs.getInstance()
                // getStringSet 返回的集合不能原地修改，否则写回时不会落盘，因此先拷贝一份
                val hostSet = hostList.preferences.getStringSet("host_list", mutableSetOf<String>())!!.toMutableSet()

                // The host is written only when it is missing, which avoids a write on every tap.
                if (!hostSet.contains(AccountSession.getHost())){
                    hostSet.add(AccountSession.getHost())
                    Prefs.getInstance().preferences.edit().putStringSet("host_list", hostSet).apply()
                }
                val combinedSet = LinkedHashSet<String>()

                // The main route's host always comes first, because LinkedHashSet keeps insertion
                // order and ignores a later duplicate of it.
                val route = RouteManager.ROUTES[0]
                val mainRoute = route.getHost()
                combinedSet.add(mainRoute)

                // Saved hosts containing either name are left out of the picker but stay in Prefs.
                combinedSet.addAll(
                    hostSet.filterNot { it.contains("api.service.example") || it.contains("app.service.example") }
                )
                if (combinedSet.isNotEmpty()) {
                    val hosts = combinedSet.toTypedArray<String>()

                    // 显示选择对话框
                    ActionDialog.ChoiceBuilder(activity).apply {
                        setTitle(activity.getString(R.string.host_list))
                        // HostSelectListener receives the same array that fills the rows, so a
                        // tapped index maps straight to a host.
                        setItems(hosts.toList().toTypedArray<CharSequence>(), HostSelectListener(hosts, activity, mainRoute))
                        // indexOf returns -1 when the session host was filtered out above.
                        checkedIndex = combinedSet.indexOf(AccountSession.getHost())
                    }.create().show()
                }
            }

            else -> {
                val paymentUrl = "https://pay.service.example/#/goods?goods_id=79"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl))

                // 只检查是否有可处理该链接的应用，不会发起跳转
                if (intent.resolveActivity(activity.packageManager) != null) {
                }
            }
        }
    }
}
