/*
 * Base for job nodes that belong to a parent JobParent and detach themselves from it in dispose.
 * dispose reads the parent's state through JobParent.stateUpdater and acts on what it finds. If
 * the state is this node, it is swapped by compare-and-set for the shared Defaults.emptyState. If
 * it is a StateSource with a non-null getState, this node's next link is swapped for a
 * FinishingState kept on the successor, and that successor is notified. getJob must only be called
 * once the public job field has been set.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class AbstractJob extends JobSupport implements Disposable, StateSource {

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final Config getState() {
        return null;
    }

    @Override
    public final void dispose() {
        JobParent parent = getJob();
        while (true) {
            Object parentState = JobParent.stateUpdater.get(parent);
            if (!(parentState instanceof AbstractJob)) {
                if (!(parentState instanceof StateSource) || ((StateSource) parentState).getState() == null) {
                    return;
                }
                while (true) {
                    Object state = JobSupport.nextUpdater.get(this);
                    // A FinishingState link or a self link ends the call without any write.
                    if (state instanceof FinishingState) return;
                    if (state == this) return;
                    JobSupport complete = (JobSupport) state;
                    AtomicReferenceFieldUpdater removedRefUpdater = JobSupport.removedRefUpdater;
                    // Reuses the FinishingState already stored on the successor, and creates and
                    // stores one only when none exists yet.
                    FinishingState finishingState = (FinishingState) removedRefUpdater.get(complete);
                    if (finishingState == null) {
                        finishingState = new FinishingState(complete);
                        removedRefUpdater.set(complete, finishingState);
                    }
                    // The CAS is retried only while the link still holds the same successor; if it
                    // changed, the inner loop reads it again. Only the thread whose CAS succeeds
                    // calls notifyCompletion.
                    do {
                        if (JobSupport.nextUpdater.compareAndSet(this, state, finishingState)) {
                            complete.notifyCompletion();
                            return;
                        }
                    } while (JobSupport.nextUpdater.get(this) == state);
                }
            } else if (parentState != this) {
                // The parent's state is a different AbstractJob, so dispose leaves it unchanged.
                return;
            } else {
                EmptyState emptyState = Defaults.emptyState;
                // If the CAS fails because the parent's state changed, the outer loop reads it
                // again and picks the matching case.
                do {
                    if (JobParent.stateUpdater.compareAndSet(parent, parentState, emptyState)) return;
                } while (JobParent.stateUpdater.get(parent) == parentState);
            }
        }
    }

    public JobParent getParent() {
        return getJob();
    }

    public JobParent job;

    public final JobParent getJob() {
        JobParent j = job;
        if (j != null) return j;
        // If throwUninitialized returns, throw null raises a NullPointerException, so getJob never
        // returns null.
        Checks.throwUninitialized("job");
        throw null;
    }

    public abstract boolean isScopeActive();

    public abstract void onCancelled(Throwable t);

    @Override
    public final String toString() {
        // The output has the shape ClassName@hash[job@hash]; calling it before job is set throws
        // from getJob.
        return getClass().getSimpleName() + "@" + Lists2.identityHash(this) + "[job@" + Lists2.identityHash(getJob()) + "]";
    }
}
