package unnamed;

/**
 * Every kind returns the same stored value.
 */
public final class ConstantValueSupplier implements ComponentFactory {
    public final int kind;
    public final Object value;

    public ConstantValueSupplier(int i, Object value) {
        this.kind = i;
        this.value = value;
    }

    @Override
    public final Object provide(Container scope) {
        switch (this.kind) {
            default:
                return this.value;
        }
    }
}
