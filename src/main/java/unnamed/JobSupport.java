package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A node in a job's list of nodes. _next links to the following node; a removed node's link is
 * swapped for a FinishingState, made once per following node and kept in its _removedRef.
 */
public abstract class JobSupport {
    public static final AtomicReferenceFieldUpdater nextUpdater = AtomicReferenceFieldUpdater.newUpdater(JobSupport.class, Object.class, "_next");
    public static final AtomicReferenceFieldUpdater removedRefUpdater = AtomicReferenceFieldUpdater.newUpdater(JobSupport.class, Object.class, "_removedRef");
    public volatile Object _next = this;
    public volatile Object _removedRef;

    /** Called on the node after a removed one; the list keeps no back links, so nothing is left to repair. */
    public void notifyCompletion() {
    }
}
