package unnamed;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * A result that arrives later (Play services' Task). Its TokenSink sets the outcome once; success
 * callbacks then run on their executors.
 */
public class PendingTask {
    public final Object lock = new Object();
    public boolean complete;
    public boolean canceled;
    public Exception exception;
    public Object result;
    public final ArrayList<TaskContinuation> continuations = new ArrayList<>();

    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }

    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public PendingTask addSuccessCallback(Executor executor, SuccessCallback callback) {
        TaskContinuation continuation = new TaskContinuation(executor, callback, this);
        synchronized (lock) {
            if (!complete) {
                continuations.add(continuation);
                return this;
            }
        }
        executor.execute(new ContinuationRunnable(continuation));
        return this;
    }

    /** Sets the outcome unless one is set already; returns whether this call set it. */
    public boolean finish(Object result, Exception exception) {
        ArrayList<TaskContinuation> waiting;
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            waiting = new ArrayList<>(continuations);
            continuations.clear();
        }
        for (TaskContinuation continuation : waiting) {
            continuation.executor.execute(new ContinuationRunnable(continuation));
        }
        return true;
    }
}
