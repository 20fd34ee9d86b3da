package unnamed;

import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.concurrent.CancellationException;

/**
 * One chat-media import job. It ends exactly once, with the import's outcome or with the error
 * code it failed with, and then hands the outcome to onDone. fail() also cancels the work that is
 * still running: its query through signal, and whatever it registered with setCancelAction.
 */
public final class PickCallback {
    public final PickSource source;
    public final PickStep onDone;
    public final CancellationSignal signal = new CancellationSignal();
    private Object cancelAction;
    private String failure;
    private boolean done;

    public PickCallback(PickSource source, PickStep onDone) {
        this.source = source;
        this.onDone = onDone;
    }

    /** Runs work (a PickStep of kind 1) and ends the job with what it returns. */
    public final void run(PickStep work) {
        PickOutcome outcome;
        try {
            ensureActive();
            outcome = (PickOutcome) work.invoke(this);
        } catch (Exception e) {
            String code;
            synchronized (this) {
                code = failure;
            }
            outcome = new PickOutcome(null, code != null ? code : "pick_failed");
        }
        if (!complete(outcome) && outcome.picked != null) {
            outcome.picked.file.delete();
        }
    }

    /** Ends the job with code, unless it already ended, and stops the running work. */
    public final void fail(String code) {
        Object action;
        synchronized (this) {
            if (done || failure != null) {
                return;
            }
            failure = code;
            action = cancelAction;
            cancelAction = null;
        }
        signal.cancel();
        runCancelAction(action);
        complete(new PickOutcome(null, code));
    }

    /** The action that stops the current step; it runs at once if the job is already failing. */
    public final void setCancelAction(Object action) {
        synchronized (this) {
            if (failure == null) {
                cancelAction = action;
                return;
            }
        }
        runCancelAction(action);
    }

    public final void ensureActive() {
        synchronized (this) {
            if (failure != null) {
                throw new CancellationException(failure);
            }
        }
    }

    private boolean complete(PickOutcome outcome) {
        synchronized (this) {
            if (done) {
                return false;
            }
            done = true;
        }
        onDone.invoke(outcome);
        return true;
    }

    private static void runCancelAction(Object action) {
        try {
            if (action instanceof Runnable) {
                ((Runnable) action).run();
            } else if (action instanceof Closeable) {
                ((Closeable) action).close();
            }
        } catch (Exception e) {
            // The work being stopped may already have closed it.
        }
    }
}
