/*
 * Downloads a URL into a file with a streamed HTTP GET, trying up to three times; the last
 * failure is thrown.
 */
package app.wework;

import app.request.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A two-argument function taking a URL string and a target File; other argument types fail the
 * casts with ClassCastException. Each attempt is a blocking call on the shared HttpRequest client,
 * so callers must stay off the main thread. Only IOException triggers another try; any other
 * exception propagates at once.
 */
public final class DownloadRetryAction extends Lambda implements Function2 {
    public final int attempts = 3;

    public DownloadRetryAction() {
        super(2);
    }

    @Override
    public final Object invoke(Object url, Object file) {
        IOException last = null;
        for (int i = 0; i < attempts; i++) {
            try {
                download((String) url, (File) file);
                return Unit.INSTANCE;
            } catch (IOException e) {
                last = e;
            }
        }
        // last is non-null here because attempts is above zero; sneakyThrow rethrows the checked
        // IOException, which invoke cannot declare.
        throw DownloadRetryAction.<RuntimeException>sneakyThrow(last);
    }

    private static void download(String url, File file) throws IOException {
        try (Response response = HttpRequest.CLIENT.newCall(new Request.Builder().url(url).get().build()).execute()) {
            // Turning a non-2xx status or a missing body into an IOException lets the loop retry
            // it like a network failure.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("下载失败: HTTP " + response.code());
            }
            // Files.newOutputStream truncates an existing file, so each attempt starts writing
            // from an empty file.
            try (InputStream in = response.body().byteStream(); OutputStream out = Files.newOutputStream(file.toPath())) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
