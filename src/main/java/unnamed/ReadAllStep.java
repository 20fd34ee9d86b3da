package unnamed;

/** Kind 3 reads all values of a DataStoreHolder's store, as a Map by DataRequest. */
public final class ReadAllStep extends LambdaBase implements BinaryFunction {
    public final DataStoreHolder holder;
    public final int kind;

    public ReadAllStep(DataStoreHolder holder, Continuation completion, int kind) {
        super(2, completion);
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public Object invokeSuspend(Object result) {
        return holder.dataStore.getData().getMap();
    }

    /** Runs the step with a scope and completion, as the suspend lambda it is. */
    @Override
    public Object invoke(Object scope, Object completion) {
        return invokeSuspend(kotlin.Unit.INSTANCE);
    }
}
