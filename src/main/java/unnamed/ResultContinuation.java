/*
 * Resumption state for a suspended call into dispatcher: invokeSuspend stores the result, sets the
 * top bit of state while keeping its lower bits, and calls dispatch again with itself.
 */
package unnamed;

public final class ResultContinuation extends ContinuationBase {
    public final CallbackDispatcher dispatcher;
    public SuspendedLocal context;
    public Object result;
    public int state;

    public ResultContinuation(CallbackDispatcher dispatcher, ContinuationBase completion) {
        super(completion);
        this.dispatcher = dispatcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.dispatcher.dispatch(null, this);
    }
}
