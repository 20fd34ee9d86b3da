package unnamed;

/**
 * The writing side of a PendingTask (Play services' TaskCompletionSource): the first outcome set
 * wins.
 */
public final class TokenSink {
    public final PendingTask task = new PendingTask();

    public boolean complete(Object result) {
        return task.finish(result, null);
    }

    public boolean fail(Exception exception) {
        return task.finish(null, exception);
    }
}
