/*
 * Wraps a continuation with a dispatcher and decides how each resume runs. resumeWith turns a
 * failure into a CompletedWithException state. It then takes one of three paths: it dispatches
 * this object as a task with the state parked in value, or it queues itself on the thread's event
 * loop when an unconfined loop is already running there. Otherwise it resumes the wrapped
 * continuation directly, with its thread context elements installed. takeState hands back the
 * parked state and resets it.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class DispatchedContinuation extends DispatchedTaskBase implements StackFrame, Continuation {
    /**
     * The field name string must match the volatile field below exactly, or newUpdater throws at
     * class load.
     */
    public static final AtomicReferenceFieldUpdater reusableUpdater = AtomicReferenceFieldUpdater.newUpdater(DispatchedContinuation.class, Object.class, "_reusableCancellableContinuation$volatile");
    private volatile Object _reusableCancellableContinuation$volatile;
    public final ContextElementBase dispatcher;
    public final ContinuationBase continuation;
    public Object value;
    public final Object countOrElement;

    public DispatchedContinuation(ContextElementBase dispatcher, ContinuationBase continuation) {
        super(-1);
        this.dispatcher = dispatcher;
        this.continuation = continuation;
        // undefinedState marks that no state is parked; takeState puts it back after each
        // hand-off.
        this.value = AppUtils.undefinedState;
        // Thread context elements are read once here and reused on every direct resume.
        this.countOrElement = Ids.threadContextElements(continuation.getContext());
    }

    @Override
    public final StackFrame getCallerFrame() {
        // The caller frame is the wrapped continuation, so a frame walk steps past this wrapper.
        return this.continuation;
    }

    @Override
    public final Continuation getDelegate() {
        return this;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.continuation.getContext();
    }

    @Override
    public final Object takeState() {
        Object state = this.value;
        this.value = AppUtils.undefinedState;
        return state;
    }

    @Override
    public final void resumeWith(Object result) {
        Throwable exception = Results.exceptionOrNull(result);
        Object state;
        if (exception == null) {
            state = result;
        } else {
            state = new CompletedWithException(exception, false);
        }
        ContinuationBase continuation = this.continuation;
        CoroutineContext context = continuation.getContext();
        ContextElementBase dispatcher = this.dispatcher;
        // State and resume mode are set before dispatch so they are in place whenever the
        // dispatcher runs this task.
        if (dispatcher.isDispatchNeeded(context)) {
            this.value = state;
            this.resumeMode = 0;
            dispatcher.dispatch(continuation.getContext(), this);
            return;
        }
        EventLoop eventLoop = EventLoops.current();
        // An unconfined loop is already running on this thread: queue instead of nesting
        if (eventLoop.useCount >= 4294967296L) {
            this.value = state;
            this.resumeMode = 0;
            TaskQueue queue = eventLoop.unconfinedQueue;
            // The unconfined queue is created on first use and then kept on the event loop.
            if (queue == null) {
                queue = new TaskQueue();
                eventLoop.unconfinedQueue = queue;
            }
            queue.addLast(this);
            return;
        }
        // The use count is raised before resuming and lowered on every exit. That means after
        // normal completion, after handleFatalException returns, or just before
        // handleFatalException's own exception is rethrown.
        eventLoop.incrementUseCount(true);
        try {
            CoroutineContext resumeContext = continuation.getContext();
            Object oldState = Ids.updateThreadContext(resumeContext, this.countOrElement);
            try {
                continuation.resumeWith(result);
            } finally {
                // Restored in finally, so the thread's previous context comes back even when the
                // continuation throws.
                Ids.restoreThreadContext(resumeContext, oldState);
            }
            // Drains queued unconfined tasks, including any queued by nested resumes, until
            // processUnconfinedEvent reports none left.
            while (eventLoop.processUnconfinedEvent()) {
            }
        } catch (Throwable th) {
            try {
                handleFatalException(th);
            } catch (Throwable th2) {
                eventLoop.decrementUseCount(true);
                throw th2;
            }
        }
        eventLoop.decrementUseCount(true);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("DispatchedContinuation[");
        sb.append(this.dispatcher);
        sb.append(", ");
        sb.append(Lists2.toDebugString(this.continuation));
        sb.append("]");
        return sb.toString();
    }
}
