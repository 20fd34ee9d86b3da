/*
 * Continuation for SecureStore.fetch: on resume it records the result, marks label and calls fetch
 * again with itself.
 */
package unnamed;

public final class CoroutineResumer extends ContinuationBase {
    public final SecureStore scope;
    public SecureStore delegate;
    public Object result;
    public StoreEntry owner;
    public int label;

    public CoroutineResumer(SecureStore scope, ContinuationBase continuation) {
        super(continuation);
        this.scope = scope;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The OR sets bit 31 and keeps the lower state bits of label as they were.
        label |= 0x80000000;
        return scope.fetch(this);
    }
}
