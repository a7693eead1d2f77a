/*
 * Resolves defaulted arguments from a mask, copies the class-name array and hands the search to
 * AccessibilityHelper.findClasses, returning its result.
 */
package app.automation;

import java.util.Arrays;

import app.wework.ClassLoadCallback;
import kotlin.jvm.internal.Intrinsics;

public final class ClassListScanner {
    public static final ClassListScanner INSTANCE = new ClassListScanner();

    // Bits 2 and 4 of mask select the default timeout (5000 ms) and no callback.
    public static boolean scanClasses(ClassListScanner scanner, String[] clazzList, long timeoutMs, ClassLoadCallback clazzLoadCallback, int mask) {
        // With mask 6 both defaults apply (5000 and a null callback); with mask 0 the caller's
        // timeout and callback are used.
        long timeout = (mask & 2) != 0 ? 5000L : timeoutMs;
        ClassLoadCallback callback = (mask & 4) != 0 ? null : clazzLoadCallback;
        Intrinsics.checkNotNullParameter(clazzList, "clazzList");
        AccessibilityHelper finder = AccessibilityHelper.INSTANCE;
        // findClasses works on a copy, not on the caller's array.
        String[] classNames = Arrays.copyOf(clazzList, clazzList.length);
        finder.getClass();
        return AccessibilityHelper.findClasses(classNames, timeout, callback);
    }
}
