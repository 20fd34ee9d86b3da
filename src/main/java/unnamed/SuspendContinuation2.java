/*
 * Keeps the saved locals, scope, result and resume label for owner's suspending call.
 */
package unnamed;

public final class SuspendContinuation2 extends ContinuationBase {
    public Object savedFirst;
    public Object savedSecond;
    public Object savedThird;
    public FileHolder savedScope;
    public CoroutineStore savedContext;
    public Object result;
    public int label;
    public final SuspendBlock owner;

    public SuspendContinuation2(SuspendBlock owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The top bit of label is set before re-entering owner.invoke, so owner can tell a
        // resumption from a first call.
        this.label |= 0x80000000;
        return this.owner.invoke(null, this);
    }
}
