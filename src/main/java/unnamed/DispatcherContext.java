package unnamed;

/** The context the app's coroutines are dispatched in. */
public interface DispatcherContext {
}
