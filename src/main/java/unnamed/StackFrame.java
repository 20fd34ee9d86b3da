package unnamed;

/** A coroutine frame that knows the frame that called it. */
public interface StackFrame {
    StackFrame getCallerFrame();
}
