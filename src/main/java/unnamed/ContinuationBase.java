package unnamed;

/**
 * Base of the compiled state machines: each resume runs {@link #invokeSuspend} and hands the
 * outcome up the completion chain until a step suspends.
 */
public abstract class ContinuationBase implements Continuation, StackFrame {
    /** Returned by a step that waits for another resume. */
    public static final Object SUSPENDED = new Symbol("COROUTINE_SUSPENDED", 0);

    public final Continuation completion;
    public final CoroutineContext context;
    /** This continuation wrapped by its context's dispatcher, made once by AppUtils.intercepted. */
    public Continuation intercepted;

    public ContinuationBase(Continuation completion) {
        this(completion, completion == null ? EmptyCoroutineContext.INSTANCE : completion.getContext());
    }

    public ContinuationBase(Continuation completion, CoroutineContext context) {
        this.completion = completion;
        this.context = context;
    }

    /** Runs the next step with the value this continuation was resumed with. */
    public abstract Object invokeSuspend(Object result);

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    @Override
    public StackFrame getCallerFrame() {
        return completion instanceof StackFrame ? (StackFrame) completion : null;
    }

    @Override
    public void resumeWith(Object result) {
        ContinuationBase current = this;
        while (true) {
            Continuation next = current.completion;
            Object outcome;
            try {
                outcome = current.invokeSuspend(result);
                if (outcome == SUSPENDED) {
                    return;
                }
            } catch (Throwable t) {
                outcome = new ResultFailure(t);
            }
            if (!(next instanceof ContinuationBase)) {
                next.resumeWith(outcome);
                return;
            }
            current = (ContinuationBase) next;
            result = outcome;
        }
    }
}
