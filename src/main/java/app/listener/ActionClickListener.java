/*
 * Positive button of the update dialog: installs a verified download, otherwise enqueues the APK
 * download with DownloadManager and starts the progress poller.
 */
package app.listener;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import cn.cyranex.client.activity.AppUpdateActivity;

import java.io.File;

public final class ActionClickListener implements View.OnClickListener {
    public final AppUpdateActivity activity;

    public ActionClickListener(AppUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.getApkReady()) {
            activity.installApk();
            return;
        }
        try {
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File apk = new File(dir, "update-" + activity.getUpdate().getVersionCode() + ".apk");
            apk.delete();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(activity.getUpdate().getDownloadUrl()))
                    .setTitle(activity.getUpdate().getTitle() == null ? "发现新版本" : activity.getUpdate().getTitle())
                    .setMimeType("application/vnd.android.package-archive")
                    .setDestinationUri(Uri.fromFile(apk));
            activity.setApkPath(apk.getAbsolutePath());
            activity.setDownloadId(activity.getDownloadManager().enqueue(request));
            activity.getDialog().getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            activity.getDialog().setMessage("正在下载更新…");
            activity.getHandler().post(activity.getDownloadPoller());
        } catch (Exception e) {
            activity.showDownloadError("无法开始下载，请稍后重试", e);
        }
    }
}
