/*
 * Searches the accessibility tree of the WeWork window: nodes by class name or by text, and
 * findClasses, which polls the active window until a node of one of the given classes appears.
 */
package app.automation;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.wework.ClassLoadCallback;
import app.wework.ScreenMonitor;

public final class AccessibilityHelper {
    public static final AccessibilityHelper INSTANCE = new AccessibilityHelper();

    private AccessibilityHelper() {
    }

    // Every node under root (root included) whose class name is one of classNames.
    public final ArrayList<AccessibilityNodeInfo> findNodesByClassName(AccessibilityNodeInfo root, String[] classNames) {
        ArrayList<AccessibilityNodeInfo> found = new ArrayList<>();
        List<String> names = Arrays.asList(classNames);
        for (AccessibilityNodeInfo node : allNodes(root)) {
            CharSequence className = node.getClassName();
            if (className != null && names.contains(className.toString())) {
                found.add(node);
            }
        }
        return found;
    }

    // Every node under root whose trimmed text equals (exact) or contains one of texts.
    public final List<AccessibilityNodeInfo> findNodesByText(AccessibilityNodeInfo root, String[] texts, boolean exact) {
        ArrayList<AccessibilityNodeInfo> found = new ArrayList<>();
        for (AccessibilityNodeInfo node : allNodes(root)) {
            if (matches(node, texts, exact)) {
                found.add(node);
            }
        }
        return found;
    }

    // The first node matching one of texts, looking up to attempts times (the tree is refreshed
    // and re-read 200 ms apart while nothing matches); null if none.
    public final AccessibilityNodeInfo findNodeByText(AccessibilityNodeInfo root, String[] texts, boolean exact, int attempts) {
        if (root == null) {
            return null;
        }
        for (int i = 0; i < Math.max(attempts, 1); i++) {
            if (i > 0) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
                root.refresh();
            }
            List<AccessibilityNodeInfo> found = findNodesByText(root, texts, exact);
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        return null;
    }

    /**
     * Polls the active window every 100 ms until a node whose class name is in classNames appears
     * (the callback, if any, is told which) or timeoutMs passes. Returns whether one was found.
     */
    public static boolean findClasses(String[] classNames, long timeoutMs, ClassLoadCallback callback) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ScreenMonitor service = WeworkServiceHolder.weworkService;
            AccessibilityNodeInfo root = service != null ? service.getRootInActiveWindow() : null;
            if (root != null) {
                ArrayList<AccessibilityNodeInfo> found = INSTANCE.findNodesByClassName(root, classNames);
                if (!found.isEmpty()) {
                    if (callback != null) {
                        callback.onFound(found.get(0).getClassName().toString(), found.get(0));
                    }
                    return true;
                }
            }
            if (System.currentTimeMillis() >= deadline) {
                return false;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    private static boolean matches(AccessibilityNodeInfo node, String[] texts, boolean exact) {
        CharSequence text = node.getText();
        if (text == null) {
            return false;
        }
        String s = text.toString().trim();
        for (String t : texts) {
            if (t != null && (exact ? s.equals(t) : s.contains(t))) {
                return true;
            }
        }
        return false;
    }

    private static List<AccessibilityNodeInfo> allNodes(AccessibilityNodeInfo root) {
        ArrayList<AccessibilityNodeInfo> nodes = new ArrayList<>();
        if (root == null) {
            return nodes;
        }
        ArrayList<AccessibilityNodeInfo> stack = new ArrayList<>();
        stack.add(root);
        while (!stack.isEmpty()) {
            AccessibilityNodeInfo node = stack.remove(stack.size() - 1);
            nodes.add(node);
            for (int i = node.getChildCount() - 1; i >= 0; i--) {
                AccessibilityNodeInfo child = node.getChild(i);
                if (child != null) {
                    stack.add(child);
                }
            }
        }
        return nodes;
    }
}
