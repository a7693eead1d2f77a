/*
 * Builds a short text of the callers that reached the logging path. It takes the current stack,
 * filters its frames with LoggerFrameFilter, keeps at most depth of them and formats each with
 * FrameFormatter.
 */
package app.automation;

import java.util.Iterator;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public final class StackTracer {
    public static final String[] STACK_SKIP_CLASSES;

    static {
        new StackTracer();
        // LoggerFrameFilter reads this list, matching each name exactly or with a '$' suffix.
        STACK_SKIP_CLASSES = new String[]{StackTracer.class.getName(), AccessibilityHelper.class.getName(), ClassListScanner.class.getName(), "com.blankj.utilcode.util.LogUtils"};
    }

    // Describes up to depth callers outside the logging classes, joined with " <- ".
    public static final String callerTrace(int depth) {
        // Zero or a negative depth returns "unknown" without capturing a stack.
        if (depth <= 0) {
            return "unknown";
        }
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        Intrinsics.checkNotNullExpressionValue(stackTrace, "Throwable().stackTrace");
        Sequence frames = stackTrace.length == 0 ? SequencesKt.emptySequence() : ArraysKt.asSequence(stackTrace);
        Sequence callers = SequencesKt.take(SequencesKt.filterNot(frames, LoggerFrameFilter.INSTANCE), depth);
        FrameFormatter transform = FrameFormatter.INSTANCE;
        Intrinsics.checkNotNullParameter(callers, "<this>");
        StringBuilder appendable = new StringBuilder();
        appendable.append((CharSequence) "");
        int count = 0;
        for (Iterator iterator = callers.iterator(); iterator.hasNext();) {
            Object frame = iterator.next();
            // The separator goes before every frame but the first, giving for example
            // A.f(A.java:3) <- B.g(B.java:9).
            if (++count > 1) {
                appendable.append((CharSequence) " <- ");
            }
            StringsKt.appendElement(appendable, frame, transform);
        }
        appendable.append((CharSequence) "");
        String joined = appendable.toString();
        Intrinsics.checkNotNullExpressionValue(joined, "joinTo(StringBuilder(), \u2026ed, transform).toString()");
        // An empty join, such as when no frame is left, also yields "unknown".
        return joined.length() == 0 ? "unknown" : joined;
    }
}
