/*
 * Runs on a file the download cache has just saved: marks it used and trims the cache to its
 * limit.
 */
package app.automation;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FileProcessAction extends Lambda implements Function1 {
    public final FileCache cache;

    public FileProcessAction(FileCache cache) {
        super(1);
        this.cache = cache;
    }

    @Override
    public final Object invoke(Object value) {
        cache.acquire((File) value);
        cache.trim();
        return Unit.INSTANCE;
    }
}
