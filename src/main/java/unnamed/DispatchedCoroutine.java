package unnamed;

/** A coroutine resumed through its dispatcher; frame walks stop at it. */
public class DispatchedCoroutine implements StackFrame {
    public final StackFrame callerFrame;

    public DispatchedCoroutine(StackFrame callerFrame) {
        this.callerFrame = callerFrame;
    }

    @Override
    public StackFrame getCallerFrame() {
        return callerFrame;
    }
}
