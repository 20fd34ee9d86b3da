package unnamed;

/**
 * The rest of a suspended computation: its context, and the call that resumes it with a value or
 * a {@link ResultFailure}.
 */
public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
