package unnamed;

/**
 * Wrapper holding one Settings2 reference. The constructor also accepts null.
 */
public final class ValueHolder {
    public final Settings2 value;

    public ValueHolder(Settings2 value) {
        this.value = value;
    }
}
