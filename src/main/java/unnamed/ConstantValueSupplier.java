/*
 * Supplies the value fixed at construction and ignores the container; the switch on kind has only
 * a default branch, so kind never changes what provide returns.
 */
package unnamed;

public final class ConstantValueSupplier implements ComponentFactory {
    public final int kind;
    public final Object value;

    public ConstantValueSupplier(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object provide(Container container) {
        switch (this.kind) {
            default:
                return this.value;
        }
    }
}
