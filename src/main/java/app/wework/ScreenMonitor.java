/*
 * The app's accessibility service over WeWork. On connect it registers itself in
 * WeworkServiceHolder; window-state events keep the foreground package and class names.
 */
package app.wework;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import app.automation.WeworkServiceHolder;

/**
 * The system creates and binds this service; onServiceConnected publishes it in a static field,
 * which is how awaitRootNode reaches the active window's root. Only window-state-change events
 * update the two name fields, and a null name keeps the previous value. Both fields stay empty
 * strings until the first such event arrives.
 */
public class ScreenMonitor extends AccessibilityService {
    public String currentPackageName = "";
    public String currentClassName = "";

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Assigned after super returns, so the holder is set only once the service is connected.
        WeworkServiceHolder.weworkService = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            return;
        }
        CharSequence packageName = event.getPackageName();
        CharSequence className = event.getClassName();
        if (packageName != null) {
            currentPackageName = packageName.toString();
        }
        if (className != null) {
            currentClassName = className.toString();
        }
    }

    /**
     * Left empty because the service gives no ongoing feedback that would need stopping.
     */
    @Override
    public void onInterrupt() {
    }
}
