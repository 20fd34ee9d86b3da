package unnamed;

/**
 * Gives store operations their event store.
 */
public final class StoreAccess {
    public final EventStore store;

    public StoreAccess(EventStore store) {
        this.store = store;
    }
}
