/*
 * Frame for a suspending call on a ResultOwner: on resume it stores the incoming result, flags
 * label and re-enters owner.resolve with this frame as the continuation.
 */
package unnamed;

public final class SuspendResultContinuation extends ContinuationBase {
    public Object result;
    public int label;
    public final ResultOwner owner;

    public SuspendResultContinuation(ResultOwner resultOwner, Continuation continuation) {
        super(continuation);
        this.owner = resultOwner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks the call as being resumed
        this.label |= Integer.MIN_VALUE;
        return this.owner.resolve(null, this);
    }
}
