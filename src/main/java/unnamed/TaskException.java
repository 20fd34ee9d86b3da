package unnamed;

/** A task's failure that was not an IOException, rethrown unchecked. */
public final class TaskException extends RuntimeException {
    public TaskException(Throwable cause) {
        super(cause);
    }
}
