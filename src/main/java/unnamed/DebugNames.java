/*
 * Holds a debug-mode flag fixed at zero. Its static initializer also builds a coroutine marker
 * stack-trace element and resolves two class names, each with a fixed fallback name if the lookup
 * throws.
 */
package unnamed;

public abstract class DebugNames {
    public static final int debugMode;

    static {
        debugMode = 0;
        Throwable exception = new Exception();
        String simpleName = FileIdentity.class.getSimpleName();
        // Element zero of a fresh exception's trace is this initializer's own frame, so the marker
        // takes this file's name and line.
        StackTraceElement element = exception.getStackTrace()[0];
        new StackTraceElement("_COROUTINE.".concat(simpleName), "_", element.getFileName(), element.getLineNumber());
        Object baseContinuationName;
        try {
            baseContinuationName = ContinuationBase.class.getCanonicalName();
        } catch (Throwable th) {
            baseContinuationName = new ResultFailure(th);
        }
        // If exceptionOrNull reports the failure wrapped above, the fixed name is used; otherwise
        // the looked-up string is cast and kept.
        String baseContinuationClassName = (String) (Results.exceptionOrNull(baseContinuationName) != null
                ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl" : baseContinuationName);
        Object recoveryName;
        try {
            recoveryName = DebugNames.class.getCanonicalName();
        } catch (Throwable th) {
            recoveryName = new ResultFailure(th);
        }
        String recoveryClassName = (String) (Results.exceptionOrNull(recoveryName) != null
                ? "kotlinx.coroutines.internal.StackTraceRecoveryKt" : recoveryName);
    }
}
