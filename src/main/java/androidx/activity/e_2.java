/*
 * The app's own small helpers that the shrinker moved into this package (not androidx code):
 * node bounds, list access from the end, string joins, and the name / null check of the
 * GroupMemberChange type (1 = JOIN, 2 = EXIT).
 */
package androidx.activity;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

public final class e_2 {
    private e_2() {
    }

    // The node's bounds in screen coordinates.
    public static Rect c(AccessibilityNodeInfo node) {
        Rect rect = new Rect();
        node.getBoundsInScreen(rect);
        return rect;
    }

    // The n-th element counted from the end (1 = last).
    public static Object d(List list, int n) {
        return list.get(list.size() - n);
    }

    public static String f(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    public static String h(StringBuilder sb, String s, char c) {
        sb.append(s);
        sb.append(c);
        return sb.toString();
    }

    // Throws when the GroupMemberChange type argument is missing (0).
    public static void m(int type, String name) {
        if (type == 0) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    // The GroupMemberChange type's name.
    public static String u(int type) {
        return type == 1 ? "JOIN" : type == 2 ? "EXIT" : "null";
    }
}
