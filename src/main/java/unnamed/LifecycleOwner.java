package unnamed;

/**
 * Something with a lifecycle (androidx LifecycleOwner).
 */
public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
