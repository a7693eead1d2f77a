/*
 * Stand-in for Play-services Tasks.await(task, timeout, unit): blocks until the pending result
 * is ready or the timeout passes (TimeoutException). The pending result is a Future in place of
 * a Play-services Task.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class Tasks {
    public static <T> T await(Future<T> task, long timeout, TimeUnit unit) throws Exception {
        return task.get(timeout, unit);
    }
}
