package unnamed;

/** The preferences view of a data store; it wraps the store or another view of it. */
public final class StoreDelegate {
    public final CoroutineStore store;

    public StoreDelegate(Object delegate) {
        this.store = delegate instanceof StoreDelegate ? ((StoreDelegate) delegate).store : (CoroutineStore) delegate;
    }

    public ResultHolder getData() {
        return store.getData();
    }

    /** Runs action on a writable copy of the data and stores that copy. */
    public ResultHolder edit(DataUpdate action) {
        return store.updateData(current -> {
            ResultHolder copy = ((ResultHolder) current).toMutable();
            action.invoke(copy);
            return copy;
        });
    }
}
