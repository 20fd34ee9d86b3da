package unnamed;

/** A resume that a dispatcher runs later: run() resumes the delegate with the stored state. */
public abstract class DispatchedTaskBase implements Runnable {
    public int resumeMode;

    public DispatchedTaskBase(int resumeMode) {
        this.resumeMode = resumeMode;
    }

    public abstract Continuation getDelegate();

    /** Hands out the stored state once. */
    public abstract Object takeState();

    public Throwable getExceptionalResult(Object state) {
        return state instanceof CompletedWithException ? ((CompletedWithException) state).cause : null;
    }

    public Object getSuccessfulResult(Object state) {
        return state;
    }

    public void handleFatalException(Throwable exception) {
        throw new IllegalStateException("Fatal exception in coroutines machinery for " + this, exception);
    }

    @Override
    public void run() {
        try {
            AppUtils.dispatchResume(this, getDelegate(), true);
        } catch (Throwable t) {
            handleFatalException(t);
        }
    }
}
