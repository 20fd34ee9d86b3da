package unnamed;

import java.util.concurrent.Callable;

/** A request to the messaging service that can be sent again, with the installations service it used. */
public final class FidRequest {
    public final FidHolder holder;
    public final Callable<PendingTask> send;

    public FidRequest(FidHolder holder, Callable<PendingTask> send) {
        this.holder = holder;
        this.send = send;
    }

    /** Sends the request again; a failure to send becomes the failed task. */
    public PendingTask retry() {
        try {
            return send.call();
        } catch (Exception e) {
            TokenSink sink = new TokenSink();
            sink.fail(e);
            return sink.task;
        }
    }
}
