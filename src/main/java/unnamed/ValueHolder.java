package unnamed;

/**
 * Wrapper holding one CacheSizeStats reference. The constructor also accepts null.
 */
public final class ValueHolder {
    public final CacheSizeStats value;

    public ValueHolder(CacheSizeStats value) {
        this.value = value;
    }
}
