/*
 * Continuation that, when resumed, stores the result, sets the top bit of label while keeping its
 * lower bits, and re-enters FileIdentity.resumeBlock with itself.
 */
package unnamed;

public final class SuspendContinuation3 extends ContinuationBase {
    public SuspendTarget target;
    public SuspendChannel channel;
    public SuspendSource source;
    public boolean finished;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return FileIdentity.resumeBlock(null, null, false, this);
    }

    public SuspendContinuation3(Continuation continuation) {
        super(continuation);
    }
}
