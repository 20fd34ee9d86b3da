package unnamed;

import kotlin.Unit;

/** Sets one value in a DataStoreHolder's store; gives the stored data. */
public final class ListAllStep extends LambdaBase implements BinaryFunction {
    public final DataStoreHolder holder;
    public final DataRequest key;
    public final Object value;

    public ListAllStep(DataStoreHolder holder, DataRequest key, Object value, Continuation completion) {
        super(2, completion);
        this.holder = holder;
        this.key = key;
        this.value = value;
    }

    @Override
    public Object invokeSuspend(Object result) {
        return holder.dataStore.edit(data -> {
            ((ResultHolder) data).put(key, value);
            return Unit.INSTANCE;
        });
    }

    /** Runs the step with a scope and completion, as the suspend lambda it is. */
    @Override
    public Object invoke(Object scope, Object completion) {
        return invokeSuspend(kotlin.Unit.INSTANCE);
    }
}
