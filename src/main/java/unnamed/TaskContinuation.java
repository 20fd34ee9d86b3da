package unnamed;

import java.util.concurrent.Executor;

/** A success callback waiting on a PendingTask, with the executor it runs on. */
public final class TaskContinuation {
    public final Executor executor;
    public final SuccessCallback callback;
    public final PendingTask task;

    public TaskContinuation(Executor executor, SuccessCallback callback, PendingTask task) {
        this.executor = executor;
        this.callback = callback;
        this.task = task;
    }
}
