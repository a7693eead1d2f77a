/*
 * Told the final path of a download before any byte is written: registers a pending request for
 * it, so other threads can wait on PendingDownloads until completeRequest releases it.
 */
package app.wework;

import app.automation.PendingDownloads;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FileAssignAction extends Lambda implements Function1 {
    public FileAssignAction() {
        super(1);
    }

    @Override
    public final Object invoke(Object value) {
        File path = ((File) value).getAbsoluteFile();
        synchronized (PendingDownloads.INSTANCE) {
            PendingDownloads.pendingLatches.put(path, new PendingDownloads.PendingRequest());
        }
        return Unit.INSTANCE;
    }
}
