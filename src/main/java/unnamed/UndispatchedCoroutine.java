package unnamed;

/** A coroutine started in its caller's frame; it holds the thread state saved for it. */
public class UndispatchedCoroutine implements StackFrame {
    public final StackFrame callerFrame;
    public final ThreadLocal<Object[]> savedState = new ThreadLocal<>();

    public UndispatchedCoroutine(StackFrame callerFrame) {
        this.callerFrame = callerFrame;
    }

    @Override
    public StackFrame getCallerFrame() {
        return callerFrame;
    }

    public void saveThreadContext(CoroutineContext context, Object oldValue) {
        savedState.set(new Object[] {context, oldValue});
    }

    /** Drops the saved state; true tells the caller to restore the thread state itself. */
    public boolean clearThreadContext() {
        savedState.remove();
        return true;
    }
}
