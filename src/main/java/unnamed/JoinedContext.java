/*
 * Holds a coroutine context as a left-nested chain: each link pairs an older context with one
 * element, and lookups try the element before the left part.
 */
package unnamed;

/** A context of several elements: the left part plus one element, which wins on a shared key. */
public final class JoinedContext implements CoroutineContext {
    public final CoroutineContext left;
    public final ContextElement element;

    public JoinedContext(CoroutineContext left, ContextElement element) {
        this.left = left;
        this.element = element;
    }

    @Override
    public Object fold(Object initial, BinaryFunction operation) {
        return operation.invoke(left.fold(initial, operation), element);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        // An empty context adds nothing, so this is returned unchanged; otherwise the added
        // context's elements are folded onto this one.
        return context == EmptyCoroutineContext.INSTANCE ? this : (CoroutineContext) context.fold(this, new SwitchFunction(2));
    }

    @Override
    public ContextElement get(ContextKey key) {
        ContextElement found = element.get(key);
        return found != null ? found : left.get(key);
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        // When the element matches the key, dropping it leaves the left part; an unchanged left
        // part reuses this object rather than rebuilding it.
        if (element.get(key) != null) {
            return left;
        }
        CoroutineContext rest = left.minusKey(key);
        if (rest == left) {
            return this;
        }
        // If the left part became empty, the lone element stands as the whole context.
        return rest == EmptyCoroutineContext.INSTANCE ? element : new JoinedContext(rest, element);
    }

    @Override
    public String toString() {
        return "[" + left + ", " + element + "]";
    }
}
