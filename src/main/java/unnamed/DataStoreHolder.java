package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Builds one data store per holder at construction. Reads and writes block the calling thread
 * until done.
 */
public final class DataStoreHolder {
    public final String fileName;
    public final ThreadLocal threadLocalScope;
    public final StoreDelegate dataStore;
    public static final PropertyDelegate[] delegates;

    static {
        // Descriptor for the dataStore delegate property, kept as delegates[0].
        SyntheticPropertyReference dataStoreProperty = new SyntheticPropertyReference(EmptyMarker.INSTANCE, DataStoreHolder.class, "dataStore",
                "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0);
        ReflectionSupport.factory.getClass();
        delegates = new PropertyDelegate[]{dataStoreProperty};
    }

    public DataStoreHolder(Context context, String str) {
        context.getClass();
        this.fileName = str;
        this.threadLocalScope = new ThreadLocal();
        CorruptionHandler veryQuietLogger = new CorruptionHandler(new ContextProvider(this, 0));
        ContextProvider requiredMigrations = new ContextProvider(this, 1);
        DefaultDispatcher defaultDispatcher = DefaultDispatcher.DEFAULT;
        CoroutineContext coroutineContext = DefaultDispatcher.DEFAULT;
        ContextElement mutableContextWrapper = new JobParent();
        coroutineContext.getClass();
        // Merges the wrapper into the context so that any element under ContextKey.BASE stays
        // outermost. If nothing else remains, the result is the wrapper alone. If only BASE
        // remains, the result is Joined(wrapper, BASE). If other elements X remain as well, it is
        // Joined(Joined(X, wrapper), BASE).
        if (mutableContextWrapper != EmptyCoroutineContext.INSTANCE) {
            CoroutineContext minusKey = coroutineContext.minusKey(mutableContextWrapper.getKey());
            EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
            if (minusKey == empty) {
                coroutineContext = mutableContextWrapper;
            } else {
                ContextKey baseKey = ContextKey.BASE;
                ContextElementBase combinedContext = (ContextElementBase) minusKey.get(baseKey);
                if (combinedContext == null) {
                    coroutineContext = new JoinedContext(minusKey, mutableContextWrapper);
                } else {
                    CoroutineContext minusKey2 = minusKey.minusKey(baseKey);
                    if (minusKey2 == empty) {
                        coroutineContext = new JoinedContext(mutableContextWrapper, combinedContext);
                    } else {
                        JoinedContext context2 = new JoinedContext(minusKey2, mutableContextWrapper);
                        coroutineContext = new JoinedContext(context2, combinedContext);
                    }
                }
            }
        }
        // A new job is added only when no element is present under ContextKey.JOB.
        if (coroutineContext.get(ContextKey.JOB) == null) {
            coroutineContext = coroutineContext.plus(new JobParent());
        }
        FileState fileWriteScope = new FileState(coroutineContext);
        StoreBuilder storeBuilder = new StoreBuilder(str, veryQuietLogger, requiredMigrations, fileWriteScope);
        delegates[0].getClass();
        StoreDelegate store = storeBuilder.store;
        // The store is created once. The second check inside storeBuilder.lock skips creation when
        // another thread already built it.
        if (store == null) {
            synchronized (storeBuilder.lock) {
                if (storeBuilder.store == null) {
                    Context applicationContext = context.getApplicationContext();
                    applicationContext.getClass();
                    // Migrations are resolved with the application context, not the given context.
                    List list = (List) requiredMigrations.resolve(applicationContext);
                    StoreCreator foregroundNotificationUpdater = new StoreCreator(0, applicationContext, storeBuilder);
                    ProducerWrapper producerToContinuationAdapter = new ProducerWrapper(1, foregroundNotificationUpdater);
                    CoroutineStore dataStoreWrapper = new CoroutineStore(new ProduceFile(producerToContinuationAdapter), CollectionUtils.listOf(new MigrationList(list, null, 3)), veryQuietLogger, fileWriteScope);
                    StoreDelegate veryQuietLogger2 = new StoreDelegate(dataStoreWrapper);
                    storeBuilder.store = new StoreDelegate(veryQuietLogger2);
                }
                store = storeBuilder.store;
                store.getClass();
            }
        }
        this.dataStore = store;
    }

    public final Object readData(DataRequest request, Long l) {
        request.getClass();
        return Checks.runBlocking(new FetchStep(this, request, (Object) l, (Continuation) null));
    }

    public final void updateData(DataUpdate update) {
        // The update result is not used.
        ResultHolder updateRateLimiter = (ResultHolder) Checks.runBlocking(new MigrationList(this, update, null, 6));
    }
}
