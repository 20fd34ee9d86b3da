package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** A job, the context element under ContextKey.JOB. Its _state holds EmptyState, one node, or a Config list. */
public class JobParent extends AbstractContextElement {
    public static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(JobParent.class, Object.class, "_state");
    public volatile Object _state = Defaults.emptyState;

    public JobParent() {
        super(ContextKey.JOB);
    }

    public boolean isActive() {
        Object state = _state;
        return state instanceof StateSource && ((StateSource) state).isReady();
    }

    public CancellationException getCancellationException() {
        return new CancellationException(isActive() ? "Job is still active" : "Job was cancelled");
    }
}
