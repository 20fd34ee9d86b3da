package unnamed;

/**
 * The lifecycle of one owner, handed its events (androidx LifecycleRegistry); nothing here observes it.
 */
public final class LifecycleRegistry extends Lifecycle {
    public final LifecycleOwner owner;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    public void handleLifecycleEvent(LifecycleEvent event) {
    }
}
