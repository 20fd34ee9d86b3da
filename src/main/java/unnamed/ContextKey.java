package unnamed;

/** The key of one kind of context element. Keys are compared by identity. */
public final class ContextKey {
    /** The dispatcher's slot; it stays outermost when contexts are joined. */
    public static final ContextKey BASE = new ContextKey(0);
    public static final ContextKey JOB = new ContextKey(1);
    public static final ContextKey UNDISPATCHED = new ContextKey(2);
    /** Marks a data store update in progress (ScopedDataStore). */
    public static final ContextKey UPDATING_DATA = new ContextKey(3);

    public final int id;

    public ContextKey(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "ContextKey#" + id;
    }
}
