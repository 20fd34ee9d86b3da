/*
 * Executor that queues tasks and submits a QueueWorker to the delegate only when no worker is
 * already queued or running. runState, guarded by the queue lock, moves from IDLE to QUEUING when
 * a worker is submitted, and to QUEUED once submission succeeds. While the state is QUEUED or
 * RUNNING, new tasks are just appended for the worker to take.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Logger;

public final class SequentialExecutor implements Executor {
    public static final Logger LOGGER = Logger.getLogger(SequentialExecutor.class.getName());
    private static final int IDLE = 1;
    private static final int QUEUING = 2;
    private static final int QUEUED = 3;
    private static final int RUNNING = 4;
    public final Executor delegate;
    public final ArrayDeque queue = new ArrayDeque();
    public int runState = IDLE;
    public long sequenceNumber = 0;
    public final QueueWorker runner = new QueueWorker(this);

    public SequentialExecutor(Executor executor) {
        FileIdentity.requireNonNull(executor);
        this.delegate = executor;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        FileIdentity.requireNonNull(runnable);
        long sequence;
        ExecutorTask executorTask;
        synchronized (this.queue) {
            int state = this.runState;
            // a worker is already scheduled or running and will pick the task up
            if (state == RUNNING || state == QUEUED) {
                this.queue.add(runnable);
                return;
            }
            // The sequence number read here lets the final step tell whether it has changed since
            // this submission.
            sequence = this.sequenceNumber;
            executorTask = new ExecutorTask(runnable, 1);
            this.queue.add(executorTask);
            this.runState = QUEUING;
        }
        try {
            this.delegate.execute(this.runner);
        } catch (Error | RuntimeException e) {
            synchronized (this.queue) {
                int currentState = this.runState;
                boolean removed = (currentState == IDLE || currentState == QUEUING)
                        && this.queue.removeLastOccurrence(executorTask);
                if (!(e instanceof RejectedExecutionException) || removed) {
                    throw e;
                }
                return;
            }
        }
        // Unlocked quick exit; the locked check below decides whether to mark the worker as
        // QUEUED.
        if (this.runState != QUEUING) {
            return;
        }
        synchronized (this.queue) {
            if (this.sequenceNumber == sequence && this.runState == QUEUING) {
                this.runState = QUEUED;
            }
        }
    }

    @Override
    public final String toString() {
        return "SequentialExecutor@" + System.identityHashCode(this) + "{" + this.delegate + "}";
    }
}
