/*
 * An app version offered by the backend's update check; passed to AppUpdateActivity as the
 * Serializable extra "app_update".
 */
package cn.cyranex.client.model;

import java.io.Serializable;

public final class AppUpdate implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer versionCode;
    private Integer minVersionCode;
    private String title;
    private String updateLog;
    private String downloadUrl;

    public Integer getVersionCode() {
        return versionCode;
    }

    public Integer getMinVersionCode() {
        return minVersionCode;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String toString() {
        return "AppUpdate(versionCode=" + versionCode + ", minVersionCode=" + minVersionCode + ", title=" + title
                + ", updateLog=" + updateLog + ", downloadUrl=" + downloadUrl + ')';
    }
}
