/*
 * Wraps a two-argument writer as a one-argument function over a partial file. Each call first
 * passes the stored URL and the file to the writer. It then checks the file's length and throws
 * an IOException when the file is larger than maxBytes, which stops the caller's work.
 */
package app.automation;

import app.wework.DownloadRetryAction;

import java.io.File;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class SizeLimitedWriter extends Lambda implements Function1 {
    public final Function2<String, File, Unit> writer;

    public final String url;

    public final long maxBytes;

    public SizeLimitedWriter(DownloadRetryAction writer, String url, long maxBytes) {
        super(1);
        this.writer = writer;
        this.url = url;
        this.maxBytes = maxBytes;
    }

    @Override
    public final Object invoke(Object value) {
        File partial = (File) value;
        writer.invoke(url, partial);
        // The check runs after the write, so an oversized file is already on disk when this
        // throws. A length exactly equal to maxBytes passes.
        if (partial.length() > maxBytes) {
            throw sneakyThrow(new IOException("文件超过预下载存储上限300MB"));
        }
        return Unit.INSTANCE;
    }

    // Throws a checked exception without declaring it, as the lambda does
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
