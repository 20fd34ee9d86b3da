package unnamed;

/** A suspend function of one argument; SuspendResultContinuation re-enters it with null on resume. */
public interface ResultOwner {
    Object resolve(Object input, Continuation continuation);
}
