/*
 * Frame for a suspending FilePath.execute call: resuming stores the incoming value, flags label
 * and calls execute again with this frame; stateOwner and result are not touched here.
 */
package unnamed;

public final class SuspendingContinuation extends ContinuationBase {
    public StateOwner stateOwner;
    public Object result;
    public int label;
    public Object value;
    public final FilePath caller;

    public SuspendingContinuation(FilePath filePath, ContinuationBase continuation) {
        super(continuation);
        this.caller = filePath;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.value = value;
        // The sign bit marks the call as being resumed
        this.label |= Integer.MIN_VALUE;
        return this.caller.execute(null, this);
    }
}
