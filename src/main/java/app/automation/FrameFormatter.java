/*
 * The per-frame formatter used by StackTracer; the generic invoke casts to StackTraceElement. The
 * text is built from substringAfterLast('.') of the class name, the method name and a location
 * part.
 */
package app.automation;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FrameFormatter extends Lambda implements Function1 {
    public static final FrameFormatter INSTANCE = new FrameFormatter();

    public FrameFormatter() {
        super(1);
    }

    // Formats a frame as SimpleClass.method(File:line).
    public String invoke(StackTraceElement frame) {
        String className = frame.getClassName();
        Intrinsics.checkNotNullExpressionValue(className, "frame.className");
        String simpleName = kotlin.text.StringsKt.substringAfterLast(className, '.', className);
        StringBuilder location = new StringBuilder();
        // StackTraceElement gives a negative line number when none is known, and then the ':line'
        // part is dropped. With no file name the location reads "Unknown Source", as in
        // Foo.bar(Unknown Source).
        if (frame.getFileName() != null && frame.getLineNumber() >= 0) {
            location.append(frame.getFileName());
            location.append(":");
            location.append(frame.getLineNumber());
        } else if (frame.getFileName() != null) {
            location.append(frame.getFileName());
        } else {
            location.append("Unknown Source");
        }
        StringBuilder result = new StringBuilder(simpleName);
        result.append(".");
        result.append(frame.getMethodName());
        result.append("(");
        result.append(location);
        result.append(")");
        return result.toString();
    }

    @Override
    public final Object invoke(Object p0) {
        return invoke((StackTraceElement) p0);
    }
}
