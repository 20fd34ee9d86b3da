package unnamed;

/** A coroutine started in its caller's frame; thread state saved for it is restored by the caller. */
public class UndispatchedCoroutine implements StackFrame {
    public final StackFrame callerFrame;

    public UndispatchedCoroutine(StackFrame callerFrame) {
        this.callerFrame = callerFrame;
    }

    @Override
    public StackFrame getCallerFrame() {
        return callerFrame;
    }

    public void saveThreadContext(CoroutineContext context, Object oldValue) {
    }

    /** True: the caller restores the thread state itself. */
    public boolean clearThreadContext() {
        return true;
    }
}
