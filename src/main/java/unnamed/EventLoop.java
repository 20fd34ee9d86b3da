package unnamed;

/**
 * The per-thread loop for unconfined resumes. The upper 32 bits of useCount count unconfined
 * levels; while one runs, nested resumes go to the queue and are drained by the outer level.
 */
public final class EventLoop {
    public long useCount;
    public TaskQueue unconfinedQueue;

    public void incrementUseCount(boolean unconfined) {
        useCount += unconfined ? 1L << 32 : 1L;
    }

    public void decrementUseCount(boolean unconfined) {
        useCount -= unconfined ? 1L << 32 : 1L;
    }

    /** Runs one queued task; false when the queue is empty. */
    public boolean processUnconfinedEvent() {
        DispatchedTaskBase task = unconfinedQueue == null ? null : unconfinedQueue.pollFirst();
        if (task == null) {
            return false;
        }
        task.run();
        return true;
    }
}
