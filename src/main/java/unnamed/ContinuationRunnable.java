package unnamed;

/** Hands the task's result to the waiting callback when the task succeeded. */
public final class ContinuationRunnable implements Runnable {
    public final TaskContinuation continuation;

    public ContinuationRunnable(TaskContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void run() {
        PendingTask task = continuation.task;
        if (task.isSuccessful()) {
            continuation.callback.onSuccess(task.result);
        }
    }
}
