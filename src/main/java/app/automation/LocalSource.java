/*
 * Writer for the download cache that fills the part file with a copy of a local source file.
 */
package app.automation;

import java.io.File;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LocalSource extends Lambda implements Function1 {
    public final File source;

    public LocalSource(File source) {
        super(1);
        this.source = source;
    }

    @Override
    public final Object invoke(Object value) {
        FilesKt.copyTo(source, (File) value, true, 8192);
        return Unit.INSTANCE;
    }
}
