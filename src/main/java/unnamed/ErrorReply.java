package unnamed;

/** Answers a result with an error on the thread that runs it; kind 1 is the video channel's error. */
public final class ErrorReply implements Runnable {
    public final ResultCallback callback;
    public final int kind;

    public ErrorReply(ResultCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        callback.error("invalid_selection", "Video unavailable, busy or invalid range", null);
    }
}
