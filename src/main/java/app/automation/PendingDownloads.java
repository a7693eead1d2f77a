/*
 * Tracks downloads that other threads wait on. Each absolute path maps to a PendingRequest whose
 * one-count latch is released by completeRequest for that path. Completions with a non-null error
 * are also kept in failures, which holds paths in insertion order.
 */
package app.automation;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PendingDownloads {
    public static final PendingDownloads INSTANCE = new PendingDownloads();
    public static final LinkedHashMap<File, PendingRequest> pendingLatches = new LinkedHashMap<>();
    public static final LinkedHashMap<File, PendingRequest> failures = new LinkedHashMap<>();

    public final synchronized void completeRequest(File file, String error) {
        File path = file.getAbsoluteFile();
        // The entry is removed before release, so a second completion for the same path finds
        // nothing and returns.
        PendingRequest request = pendingLatches.remove(path);
        if (request == null) {
            return;
        }
        if (error != null) {
            Intrinsics.checkNotNullExpressionValue(path, "path");
            failures.put(path, request);
            // keep at most 128 failures, dropping the oldest
            if (failures.size() > 128) {
                Set<File> keys = failures.keySet();
                Intrinsics.checkNotNullExpressionValue(keys, "failures.keys");
                failures.remove(CollectionsKt.first(keys));
            }
        }
        // The error is set before countDown, so a thread returning from await sees it.
        request.error = error;
        request.latch.countDown();
    }

    public static final class PendingRequest {
        public String error;
        public final CountDownLatch latch = new CountDownLatch(1);
    }
}
