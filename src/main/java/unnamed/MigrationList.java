package unnamed;

import java.util.List;

/**
 * Data store steps. Kind 3 holds the migrations, transforms that a store applies once after its
 * first read (migrate). Kind 6 edits a DataStoreHolder's store with an update.
 */
public final class MigrationList extends LambdaBase implements BinaryFunction {
    public final int kind;
    public final List migrations;
    public final DataStoreHolder holder;
    public final DataUpdate update;

    public MigrationList(List migrations, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.migrations = migrations;
        this.holder = null;
        this.update = null;
    }

    public MigrationList(DataStoreHolder holder, DataUpdate update, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.migrations = null;
        this.holder = holder;
        this.update = update;
    }

    public void migrate(CoroutineStore store) {
        for (Object migration : migrations) {
            store.updateData((DataUpdate) migration);
        }
    }

    @Override
    public Object invokeSuspend(Object result) {
        if (kind != 6) {
            throw new UnsupportedOperationException("Migrations run through migrate");
        }
        return holder.dataStore.edit(update);
    }

    /** Runs the step with a scope and completion, as the suspend lambda it is. */
    @Override
    public Object invoke(Object scope, Object completion) {
        return invokeSuspend(kotlin.Unit.INSTANCE);
    }
}
