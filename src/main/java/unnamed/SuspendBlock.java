package unnamed;

/** A suspend function of one argument; SuspendContinuation2 re-enters it with null on resume. */
public interface SuspendBlock {
    Object invoke(Object input, Continuation continuation);
}
