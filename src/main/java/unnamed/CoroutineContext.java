package unnamed;

/** An immutable set of context elements, one for each key. */
public interface CoroutineContext {
    Object fold(Object initial, BinaryFunction operation);

    CoroutineContext plus(CoroutineContext context);

    ContextElement get(ContextKey key);

    CoroutineContext minusKey(ContextKey key);
}
