package unnamed;

/**
 * Runs when a task completes and gives the value that follows from it (Play services'
 * Continuation).
 */
public interface CodeProvider {
    Object getCode(PendingTask task);
}
