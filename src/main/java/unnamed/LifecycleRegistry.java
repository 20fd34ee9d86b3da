package unnamed;

/**
 * The lifecycle of one owner, moved by the events it is handed (androidx LifecycleRegistry).
 */
public final class LifecycleRegistry extends Lifecycle {
    public final LifecycleOwner owner;
    /** The last event handled, or null before the first. */
    public LifecycleEvent lastEvent;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    public void handleLifecycleEvent(LifecycleEvent event) {
        this.lastEvent = event;
    }
}
