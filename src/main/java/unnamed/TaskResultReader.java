package unnamed;

/** Turns a finished PendingTask into the next value (Play services' Continuation). */
public interface TaskResultReader {
    Object then(PendingTask task) throws Exception;
}
