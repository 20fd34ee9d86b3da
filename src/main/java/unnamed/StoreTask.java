package unnamed;

/**
 * Small functions over a ScopedSyncStore. Kind 7 opens the checked AtomicFile of a slot file
 * name; kind 19 makes sure the store's directory exists before a write.
 */
public final class StoreTask implements DataUpdate {
    public final int kind;
    public final ScopedSyncStore store;

    public StoreTask(int kind, ScopedSyncStore store) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public Object invoke(Object arg) {
        try {
            if (kind == 7) {
                return ScopedSyncStore.openFile(store, (String) arg);
            }
            store.ensureDirectory(true);
            return null;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
