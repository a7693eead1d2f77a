/*
 * Reads the WeWork window through the accessibility service to tell whether the group detail
 * page (title 聊天信息, with the 群聊名称 row) is showing. Used as a wait condition in both
 * directions: isGroupDetailPage(true) holds while the page shows, isGroupDetailPage(false) while
 * it does not.
 */
package app.automation;

import android.view.accessibility.AccessibilityNodeInfo;

import app.wework.ScreenMonitor;

public final class RoomTitleReader {
    public static final RoomTitleReader instance = new RoomTitleReader();

    private RoomTitleReader() {
    }

    public static Boolean isGroupDetailPage(boolean expected) {
        boolean detail = false;
        ScreenMonitor service = WeworkServiceHolder.weworkService;
        AccessibilityNodeInfo root = service != null ? service.getRootInActiveWindow() : null;
        if (root != null && root.getPackageName() != null && "com.tencent.wework".equals(root.getPackageName().toString())) {
            AccessibilityHelper helper = AccessibilityHelper.INSTANCE;
            detail = !helper.findNodesByText(root, new String[]{"聊天信息"}, false).isEmpty()
                    && !helper.findNodesByText(root, new String[]{"群聊名称"}, true).isEmpty();
        }
        return Boolean.valueOf(detail == expected);
    }
}
