/*
 * Builds a datastore-backed store for one file name and exposes blocking read and update calls on
 * it. The constructor takes the default dispatcher, merges a parent job into it and wraps the
 * result in a FileState scope. That scope, a corruption handler and a migrations provider go to a
 * StoreBuilder. The store is then created under the builder's lock with a double check and kept in
 * dataStore. readData and updateData each block the calling thread through Checks.runBlocking
 * until their step completes.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public final class DataStoreHolder {
    public final String fileName;
    public final ThreadLocal threadLocalScope;
    public final StoreDelegate dataStore;
    /**
     * Holds one property reference for dataStore, built in the static block; the constructor reads
     * delegates[0] before it fetches the store.
     */
    public static final PropertyDelegate[] delegates;

    static {
        SyntheticPropertyReference dataStoreProperty = new SyntheticPropertyReference(EmptyMarker.INSTANCE, DataStoreHolder.class, "dataStore",
                "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0);
        ReflectionSupport.factory.getClass();
        delegates = new PropertyDelegate[]{dataStoreProperty};
    }

    public DataStoreHolder(Context context, String fileName) {
        // A null context throws NullPointerException here, before any field is set.
        context.getClass();
        this.fileName = fileName;
        this.threadLocalScope = new ThreadLocal();
        // Both ContextProvider instances get this holder; the one built with 0 feeds the
        // corruption handler, and the one built with 1 is later resolved against the application
        // context to produce the migration list.
        CorruptionHandler corruptionHandler = new CorruptionHandler(new ContextProvider(this, 0));
        ContextProvider requiredMigrations = new ContextProvider(this, 1);
        DefaultDispatcher defaultDispatcher = DefaultDispatcher.DEFAULT;
        // The context starts as the default dispatcher, and the merge below adds the job to it.
        CoroutineContext coroutineContext = DefaultDispatcher.DEFAULT;
        ContextElement job = new JobParent();
        coroutineContext.getClass();
        // Merges the job into the context so that any element under ContextKey.BASE stays
        // outermost. If nothing else remains, the result is the job alone. If only BASE
        // remains, the result is Joined(job, BASE). If other elements X remain as well, it is
        // Joined(Joined(X, job), BASE).
        if (job != EmptyCoroutineContext.INSTANCE) {
            CoroutineContext rest = coroutineContext.minusKey(job.getKey());
            EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
            if (rest == empty) {
                coroutineContext = job;
            } else {
                ContextKey baseKey = ContextKey.BASE;
                ContextElementBase dispatcher = (ContextElementBase) rest.get(baseKey);
                if (dispatcher == null) {
                    coroutineContext = new JoinedContext(rest, job);
                } else {
                    CoroutineContext restWithoutBase = rest.minusKey(baseKey);
                    if (restWithoutBase == empty) {
                        coroutineContext = new JoinedContext(job, dispatcher);
                    } else {
                        JoinedContext joined = new JoinedContext(restWithoutBase, job);
                        coroutineContext = new JoinedContext(joined, dispatcher);
                    }
                }
            }
        }
        // A new job is added only when no element is present under ContextKey.JOB.
        if (coroutineContext.get(ContextKey.JOB) == null) {
            coroutineContext = coroutineContext.plus(new JobParent());
        }
        // The merged context is wrapped once, and the same FileState goes to both the builder and
        // the CoroutineStore below, so both share one scope.
        FileState fileWriteScope = new FileState(coroutineContext);
        StoreBuilder storeBuilder = new StoreBuilder(fileName, corruptionHandler, requiredMigrations, fileWriteScope);
        delegates[0].getClass();
        StoreDelegate store = storeBuilder.store;
        // The unsynchronized read skips the lock when a store already exists; the second check
        // inside the lock keeps two threads from each building a store.
        if (store == null) {
            synchronized (storeBuilder.lock) {
                if (storeBuilder.store == null) {
                    // The application context is used both to resolve migrations and to build the
                    // StoreCreator, rather than the context passed in.
                    Context applicationContext = context.getApplicationContext();
                    applicationContext.getClass();
                    List migrations = (List) requiredMigrations.resolve(applicationContext);
                    StoreCreator storeCreator = new StoreCreator(0, applicationContext, storeBuilder);
                    ProducerWrapper producer = new ProducerWrapper(1, storeCreator);
                    // The CoroutineStore gets a file producer wrapping storeCreator, a one-element
                    // list with a MigrationList built from the resolved migrations, the corruption
                    // handler and the shared scope; it is wrapped twice in StoreDelegate before it
                    // is published.
                    CoroutineStore coroutineStore = new CoroutineStore(new ProduceFile(producer), CollectionUtils.listOf(new MigrationList(migrations, null, 3)), corruptionHandler, fileWriteScope);
                    StoreDelegate innerDelegate = new StoreDelegate(coroutineStore);
                    storeBuilder.store = new StoreDelegate(innerDelegate);
                }
                store = storeBuilder.store;
                // If the builder still holds no store after the lock, this throws
                // NullPointerException.
                store.getClass();
            }
        }
        this.dataStore = store;
    }

    /**
     * A null request throws NullPointerException first; otherwise the method blocks until a
     * FetchStep built from this holder, the request and the default value finishes, and returns
     * that step's result.
     */
    public final Object readData(DataRequest request, Long defaultValue) {
        request.getClass();
        return Checks.runBlocking(new FetchStep(this, request, defaultValue, null));
    }

    /**
     * Blocks until a MigrationList step built from this holder and the update finishes; a result
     * of another type throws ClassCastException.
     */
    public final void updateData(DataUpdate update) {
        ResultHolder result = (ResultHolder) Checks.runBlocking(new MigrationList(this, update, null, 6));
    }
}
