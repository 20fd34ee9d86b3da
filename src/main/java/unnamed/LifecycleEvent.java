package unnamed;

/**
 * Lifecycle events (androidx Lifecycle.Event).
 */
public enum LifecycleEvent {
    ON_RESUME,
    ON_PAUSE,
    ON_STOP
}
