package unnamed;

/** A suspend function of one argument; ResultContinuation re-enters it with null on resume. */
public interface CallbackDispatcher {
    Object dispatch(Object input, Continuation continuation);
}
