/*
 * Two shared continuations, chosen by kind. Kind 0 (COMPLETED) throws IllegalStateException from
 * getContext and resumeWith, and shows that same message from toString. Any other kind, such as
 * DEFAULT_CONTEXT, reports an empty coroutine context and quietly accepts any result.
 */
package unnamed;

public final class ContinuationState implements Continuation {
    public static final ContinuationState COMPLETED = new ContinuationState(0);
    public static final ContinuationState DEFAULT_CONTEXT = new ContinuationState(1);
    public final int kind;

    public ContinuationState(int kind) {
        this.kind = kind;
    }

    private final void discard(Object value) {
    }

    @Override
    public final CoroutineContext getContext() {
        switch (this.kind) {
            case 0:
                throw new IllegalStateException("This continuation is already complete");
            default:
                return EmptyCoroutineContext.INSTANCE;
        }
    }

    @Override
    public final void resumeWith(Object result) {
        switch (this.kind) {
            case 0:
                throw new IllegalStateException("This continuation is already complete");
            default:
                // Any resumed value or failure is dropped without being inspected.
                return;
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                return "This continuation is already complete";
            default:
                return super.toString();
        }
    }
}
