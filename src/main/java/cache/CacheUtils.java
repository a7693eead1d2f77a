/*
 * The app's own small helpers that callers reached under the name CacheUtils: the comment
 * auto-publish checks, the on-screen visibility test for accessibility nodes with the chat-screen
 * labels, and the file-name cleaning used by the download cache.
 */
package cache;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

public final class CacheUtils {

    // Labels on the WeWork search screen; ChatScreenChecker needs all four visible when no field
    // holds the exact chat name.
    public static final String[] REQUIRED_TEXTS = {"联系人", "群聊", "聊天记录", "文件"};

    // Set by whoever forces comment publishing; true makes AutoPublishCommentCondition pass.
    public static volatile boolean autoPublishForced = false;

    public static boolean isAutoPublishForced() {
        return autoPublishForced;
    }

    // Nothing in the app forbids publishing a comment.
    public static boolean canPublishComment() {
        return true;
    }

    /**
     * A node counts as visible when it is shown to the user and its screen bounds are non-empty
     * and overlap rootBounds; with useMainBounds (the main activity, whose tab bar and title bar
     * sit at the root's edges) the node must lie wholly inside rootBounds.
     */
    public static boolean isVisibleInBounds(boolean useMainBounds, Rect rootBounds, AccessibilityNodeInfo node) {
        if (node == null || !node.isVisibleToUser()) {
            return false;
        }
        Rect bounds = new Rect();
        node.getBoundsInScreen(bounds);
        if (bounds.isEmpty()) {
            return false;
        }
        if (rootBounds == null) {
            return true;
        }
        return useMainBounds ? rootBounds.contains(bounds) : Rect.intersects(rootBounds, bounds);
    }

    /**
     * Replaces path separators, characters not allowed in file names and control characters by
     * '_', trims spaces and leading dots, and keeps at most 120 characters; an empty result
     * becomes "file".
     */
    public static String sanitizeFileName(String name) {
        String cleaned = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        while (cleaned.startsWith(".")) {
            cleaned = cleaned.substring(1);
        }
        if (cleaned.length() > 120) {
            cleaned = cleaned.substring(cleaned.length() - 120);
        }
        return cleaned.isEmpty() ? "file" : cleaned;
    }
}
