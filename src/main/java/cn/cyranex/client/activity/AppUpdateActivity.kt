/*
 * Shows an update dialog for the AppUpdate passed in the intent, follows a DownloadManager
 * download by polling its status every 500 ms on the main thread, checks the finished archive,
 * then opens the system installer on it. The fields downloadId, apkPath, apkReady and
 * waitingForPermission hold the shared state. They survive recreation through onSaveInstanceState,
 * decide whether polling runs, and set the positive button's label and enabled state. Polling
 * starts in onResume and stops in onPause, in onDestroy and on any error, and showDownloadError
 * clears the state so the user can retry.
 */
package cn.cyranex.client.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import cn.cyranex.client.model.AppUpdate
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import java.io.File
import app.listener.ActionClickListener
import app.listener.UpdateDialogClickListener
import androidx.core.content.FileProvider

class AppUpdateActivity : Activity() {

    lateinit var update: AppUpdate
    lateinit var dialog: AlertDialog
    /**
     * -1 means no download is being tracked; every check against -1L depends on this.
     */
    var downloadId = -1L
    var apkPath: String? = null
    /**
     * Set only after verifyDownloadedApk accepts the archive; it ends polling and keeps onDestroy
     * from removing the download.
     */
    var apkReady = false
    /**
     * Set just before the user is sent to the unknown-sources settings, so onResume knows to retry
     * the install on return.
     */
    var waitingForPermission = false
    val handler = Handler(Looper.getMainLooper())
    val downloadManager by lazy {
        getSystemService(DOWNLOAD_SERVICE) as DownloadManager
    }
    /**
     * Reposts itself; a missing row means the download was removed or the id is stale.
     */
    val downloadPoller = object : Runnable {
        override fun run() {
            try {
                downloadManager.query(DownloadManager.Query().setFilterById(downloadId)).use { cursor ->
                    if (cursor == null || !cursor.moveToFirst()) {
                        showDownloadError("下载任务失效，请重试")
                        return
                    }
                    when (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                        DownloadManager.STATUS_SUCCESSFUL -> verifyDownloadedApk()
                        DownloadManager.STATUS_FAILED -> {
                            showDownloadError("下载失败（${cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))}），请检查网络和存储空间后重试")
                        }
                        DownloadManager.STATUS_PAUSED -> dialog.setMessage("下载已暂停，等待网络恢复…")
                        else -> {
                            val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                            val done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                            // Example: 3,000,000 of 12,000,000 bytes gives 300,000,000 /
                            // 12,000,000 = 25%. Multiplying before dividing keeps the integer
                            // result from rounding to 0, and a total of 0 or less means the size
                            // is not known yet.
                            dialog.setMessage(if (total > 0) "正在下载更新：${done * 100 / total}%" else "正在下载更新…")
                        }
                    }
                }
            } catch (e: Exception) {
                showDownloadError("读取下载状态失败，请重试", e)
            }
            // The loop ends once showDownloadError resets downloadId or verification sets
            // apkReady.
            if (downloadId != -1L && !apkReady) {
                handler.postDelayed(this, 500)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a valid extra the activity finishes and returns early, so update and dialog stay
        // uninitialised, which onBackPressed, onResume and onDestroy guard against.
        update = (intent.getSerializableExtra("app_update") as? AppUpdate) ?: run {
            finish()
            return
        }
        downloadId = savedInstanceState?.getLong("downloadId", -1L) ?: -1L
        apkPath = savedInstanceState?.getString("apkPath")
        apkReady = savedInstanceState?.getBoolean("ready") ?: false
        waitingForPermission =
            savedInstanceState?.getBoolean("waitingForPermission") ?: false
        val alert =
                ((AlertDialog.Builder(this)).setTitle(update.title
                    ?: "发现新版本")).setMessage(update.updateLog?.replace("\\n", "\n") ?: "")
                .setCancelable(false)
                .setPositiveButton(if (apkReady) "安装更新" else "立即更新", null)
        if (!isForceUpdate()) {
            alert.setNegativeButton("暂不更新", UpdateDialogClickListener(this))
        }
        dialog = alert.create()

        dialog.show()

        val download = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // Stays disabled while a restored download is still running.
        download.isEnabled = downloadId == -1L || apkReady
        download.setOnClickListener(ActionClickListener(this))
    }

    override fun onBackPressed() {
        // Back is ignored during a forced update or before update is set.
        if (!::update.isInitialized || isForceUpdate()) return
        super.onBackPressed()
    }

    fun isForceUpdate(): Boolean {
        // Forced when the app's version code is below minVersionCode; a null minVersionCode counts as 0.
        return AppUtils.getAppVersionCode() < (update.minVersionCode ?: 0)
    }

    override fun onDestroy() {
        handler.removeCallbacks(downloadPoller)
        // Removes an unfinished download only when the activity is really finishing, not when it
        // is recreated.
        if (isFinishing && downloadId != -1L && !apkReady) {
            runCatching { downloadManager.remove(downloadId) }
        }
        if (::dialog.isInitialized) dialog.dismiss()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (!::dialog.isInitialized) return
        if (waitingForPermission) {
            waitingForPermission = false
            // Before Android O there is no per-app install permission to check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || packageManager.canRequestPackageInstalls()) {
                installApk()
            } else {
                dialog.setMessage("需要允许本应用安装未知来源应用，授权后点击“安装更新”重试。")
            }
        }
        // Removing first ensures only one poll chain runs.
        handler.removeCallbacks(downloadPoller)
        if (downloadId != -1L && !apkReady) {
            handler.post(downloadPoller)
        }
    }

    override fun onPause() {
        handler.removeCallbacks(downloadPoller)
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("downloadId", downloadId)
        outState.putString("apkPath", apkPath)
        outState.putBoolean("ready", apkReady)
        outState.putBoolean("waitingForPermission", waitingForPermission)
        super.onSaveInstanceState(outState)
    }

    fun verifyDownloadedApk() {
        // getPackageArchiveInfo yields null for a missing or unreadable archive.
        val downloadedPackage = apkPath?.let { packageManager.getPackageArchiveInfo(it, 0) }
        val expectedVersion = update.versionCode
        // Rejects the archive unless its package name matches this app and its versionCode equals
        // the expected one; a null expected version also rejects it.
        if (downloadedPackage == null || downloadedPackage.packageName != packageName ||
            expectedVersion == null || downloadedPackage.versionCode != expectedVersion
        ) {
            showDownloadError("安装包无效或版本不匹配，请重试")
            return
        }
        apkReady = true
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).also {
            it.text = "安装更新"
            it.isEnabled = true
        }
        dialog.setMessage("下载完成，点击“安装更新”继续。")
        installApk()
    }

    fun installApk() {
        try {
            // A missing, non-regular or zero-length file counts as absent.
            val file = apkPath?.let(::File)?.takeIf { it.isFile && it.length() != 0L }
            if (file == null) {
                showDownloadError("安装包不存在，请重新下载")
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
                waitingForPermission = true
                // Returns here; onResume retries the install once the user comes back.
                startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName")))
                return
            }
            // The file is exposed as a content URI under the authority packageName.fileprovider,
            // and the read grant lets the installer open it.
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(this, "$packageName.fileprovider", file), APK_MIME)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: Exception) {
            waitingForPermission = false
            LogUtils.e(e)
            dialog.setMessage("无法打开安装页面，请检查安装授权后点击“安装更新”重试。")
        }
    }

    /**
     * Logs the error, drops the download, clears the state and relabels the button so the next
     * click starts over.
     */
    fun showDownloadError(message: String, error: Exception? = null) {
        LogUtils.e(message, error)
        if (downloadId != -1L) {
            runCatching { downloadManager.remove(downloadId) }
        }
        downloadId = -1L
        apkReady = false
        handler.removeCallbacks(downloadPoller)
        dialog.setMessage(message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).apply {
            text = "重新下载"
            isEnabled = true
        }
    }

    companion object {
        private const val APK_MIME = "application/vnd.android.package-archive"
    }
}
