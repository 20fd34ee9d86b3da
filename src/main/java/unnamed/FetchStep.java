package unnamed;

/** Reads one value of a DataStoreHolder's store, or the default when it is not set. */
public final class FetchStep extends LambdaBase implements BinaryFunction {
    public final DataStoreHolder holder;
    public final DataRequest key;
    public final Object defaultValue;

    public FetchStep(DataStoreHolder holder, DataRequest key, Object defaultValue, Continuation completion) {
        super(2, completion);
        this.holder = holder;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public Object invokeSuspend(Object result) {
        Object value = holder.dataStore.getData().get(key);
        return value != null ? value : defaultValue;
    }

    /** Runs the step with a scope and completion, as the suspend lambda it is. */
    @Override
    public Object invoke(Object scope, Object completion) {
        return invokeSuspend(kotlin.Unit.INSTANCE);
    }
}
