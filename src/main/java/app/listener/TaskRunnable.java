/*
 * Runs a settings-screen task on the worker thread and posts its raw result, or the failure it
 * threw, to the main thread through LogOperationRunnable.
 */
package app.listener;

import cn.cyranex.client.activity.SettingsActivity;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class TaskRunnable implements Runnable {
    public final Function0 task;
    public final SettingsActivity activity;
    public final Function1 onSuccess;

    public TaskRunnable(Function0 task, SettingsActivity activity, Function1 onSuccess) {
        this.task = task;
        this.activity = activity;
        this.onSuccess = onSuccess;
    }

    @Override
    public final void run() {
        Object result;
        try {
            result = task.invoke();
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        activity.getMainHandler().post(new LogOperationRunnable(activity, onSuccess, result));
    }
}
