/*
 * A context element that serves as its own single-entry context under key. fold gives this element
 * to the operation once. plus returns this when the other context is empty. Lookup and key removal
 * go through FileIdentity helpers.
 */
package unnamed;

public abstract class AbstractContextElement implements ContextElement {
    public final ContextKey key;

    public AbstractContextElement(ContextKey contextKey) {
        this.key = contextKey;
    }

    @Override
    public final Object fold(Object initial, BinaryFunction operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        // A non-empty context is folded starting from this element, with a SwitchFunction built
        // with 2 as the step.
        return context == EmptyCoroutineContext.INSTANCE ? this : (CoroutineContext) context.fold(this, new SwitchFunction(2));
    }

    @Override
    public CoroutineContext minusKey(ContextKey contextKey) {
        return FileIdentity.removeKey(this, contextKey);
    }

    @Override
    public final ContextKey getKey() {
        return this.key;
    }

    @Override
    public ContextElement get(ContextKey contextKey) {
        return FileIdentity.getElement(this, contextKey);
    }
}
