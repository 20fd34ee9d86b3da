package unnamed;

/** A context holding one element, found under its key. */
public interface ContextElement extends CoroutineContext {
    ContextKey getKey();
}
