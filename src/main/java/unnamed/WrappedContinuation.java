package unnamed;

/** Wraps a completion so that a plain suspend function can run as a state machine; a step passes its input on. */
public final class WrappedContinuation extends ContinuationBase {
    public WrappedContinuation(Continuation completion) {
        super(completion);
    }

    public WrappedContinuation(Continuation completion, CoroutineContext context) {
        super(completion, context);
    }

    @Override
    public Object invokeSuspend(Object result) {
        Throwable failure = Results.exceptionOrNull(result);
        if (failure != null) {
            throw sneakyThrow(failure);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
