package unnamed;

/** Asks its provider once, on the first get, and keeps the answer (Firebase Lazy). */
public final class LazyRef implements ComponentProvider {
    public ComponentProvider provider;
    public volatile Object value;

    public LazyRef(ComponentProvider provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        Object result = value;
        if (result == null) {
            synchronized (this) {
                result = value;
                if (result == null) {
                    result = provider.get();
                    value = result;
                    provider = null;
                }
            }
        }
        return result;
    }
}
