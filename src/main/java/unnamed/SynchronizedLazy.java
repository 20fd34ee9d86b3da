package unnamed;

/** A value computed once, on first use, by its initializer. */
public final class SynchronizedLazy {
    private LongSupplier initializer;
    private Object value;

    public SynchronizedLazy(LongSupplier initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        if (initializer != null) {
            value = initializer.invoke();
            initializer = null;
        }
        return value;
    }
}
