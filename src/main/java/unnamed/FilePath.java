package unnamed;

/** Coordinates access to one data store file: blocks run one at a time under its lock. */
public final class FilePath {
    public final String path;

    public FilePath(String path) {
        this.path = path;
    }

    /**
     * Runs block (a suspend function of its continuation) under this file's lock. SuspendingContinuation
     * re-enters with a null block when resumed, and gets back the value it was resumed with.
     */
    public Object execute(Object block, Continuation continuation) {
        if (block == null) {
            SuspendingContinuation frame = (SuspendingContinuation) continuation;
            frame.label &= Integer.MAX_VALUE;
            return frame.value;
        }
        synchronized (this) {
            return ((DataUpdate) block).invoke(continuation);
        }
    }
}
