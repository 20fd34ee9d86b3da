package unnamed;

/** Receives the values of a flow, one emit at a time. */
public interface SuspendTarget {
    Object emit(Object value, Continuation continuation);
}
