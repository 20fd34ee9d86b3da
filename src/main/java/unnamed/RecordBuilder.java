package unnamed;

/**
 * Collects the values of a record before it is built; kind 3 builds a TransportContext.
 */
public final class RecordBuilder {
    public final int kind;
    public final boolean flag;
    public Priority priority;

    public RecordBuilder(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
