/*
 * Told by AccessibilityHelper.findClasses about the first node whose class name is in the list
 * that ClassListScanner waits for.
 */
package app.wework;

import android.view.accessibility.AccessibilityNodeInfo;

public interface ClassLoadCallback {
    void onFound(String className, AccessibilityNodeInfo node);
}
