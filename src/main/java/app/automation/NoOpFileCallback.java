/*
 * A shared singleton callback that takes a File. The generic invoke casts its argument and
 * delegates to the typed overload, which only runs checkNotNullParameter; getCachedFile uses it as
 * onSaved.
 */
package app.automation;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NoOpFileCallback extends Lambda implements Function1 {
    public static final NoOpFileCallback INSTANCE = new NoOpFileCallback();

    public NoOpFileCallback() {
        super(1);
    }

    void invoke(File it) {
        Intrinsics.checkNotNullParameter(it, "it");
    }

    @Override
    public final Object invoke(Object p0) {
        invoke((File) p0);
        return Unit.INSTANCE;
    }
}
