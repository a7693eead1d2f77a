/*
 * The frame predicate used by StackTracer. The generic invoke casts to StackTraceElement and
 * returns the boolean result boxed. The typed invoke tests the frame's class name against each
 * entry of STACK_SKIP_CLASSES in turn and stops at the first match. Without a match, or with an
 * empty list, it returns false.
 */
package app.automation;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LoggerFrameFilter extends Lambda implements Function1 {
    public static final LoggerFrameFilter INSTANCE = new LoggerFrameFilter();

    public LoggerFrameFilter() {
        super(1);
    }

    // True when the frame belongs to one of the skipped classes or their nested classes.
    public final boolean invoke(StackTraceElement frame) {
        String[] skipClasses = StackTracer.STACK_SKIP_CLASSES;
        int length = skipClasses.length;
        boolean matched = false;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            String skipClass = skipClasses[i];
            // Besides an exact match, startsWith tests the name against the skip name followed by
            // '$', the separator in nested class names such as StackTracer$1.
            if (Intrinsics.areEqual(frame.getClassName(), skipClass) || kotlin.text.StringsKt.startsWith(frame.getClassName(), skipClass + "$", false)) {
                matched = true;
            } else {
                matched = false;
            }
            if (matched) {
                matched = true;
                break;
            }
            i++;
        }
        return matched;
    }

    @Override
    public final Object invoke(Object p0) {
        return invoke((StackTraceElement) p0);
    }
}
