package unnamed;

/** The state of a coroutine that ended with an exception. */
public final class CompletedWithException {
    public final Throwable cause;
    public volatile boolean handled;

    public CompletedWithException(Throwable cause, boolean handled) {
        this.cause = cause;
        this.handled = handled;
    }

    @Override
    public String toString() {
        return "CompletedExceptionally[" + cause + "]";
    }
}
