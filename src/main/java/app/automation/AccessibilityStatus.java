/*
 * Whether the app's accessibility service (app.wework.ScreenMonitor) is switched on in the
 * system's accessibility settings.
 */
package app.automation;

import android.content.ComponentName;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;

public final class AccessibilityStatus {
    private AccessibilityStatus() {
    }

    public static boolean isServiceEnabled() {
        String enabled = Settings.Secure.getString(Utils.getApp().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName service = new ComponentName(Utils.getApp(), "app.wework.ScreenMonitor");
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String entry : splitter) {
            if (service.equals(ComponentName.unflattenFromString(entry))) {
                return true;
            }
        }
        return false;
    }
}
