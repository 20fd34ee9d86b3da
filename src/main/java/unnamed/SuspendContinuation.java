/*
 * Continuation that stores the resumed result and marks its label, then re-enters
 * dispatcher.execute with itself.
 */
package unnamed;

public final class SuspendContinuation extends ContinuationBase {
    public Object result;
    public int label;
    public final Dispatcher dispatcher;
    public ExecuteCallback callback;

    public SuspendContinuation(Dispatcher dispatcher, ContinuationBase base){
        super(base);
        this.dispatcher = dispatcher;
    }

    @Override
    public final Object invokeSuspend(Object result){
        this.result = result;
        // Sets the top bit of label and keeps the lower bits unchanged.
        this.label |= 0x80000000;
        return this.dispatcher.execute(null, this);
    }
}
