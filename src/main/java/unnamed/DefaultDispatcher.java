/*
 * Provides one process-wide dispatcher, DEFAULT, that sends every runnable to a single coroutine
 * scheduler. That scheduler is built at class load from the keep-alive, name and pool sizes in
 * DispatcherDefaults.
 */
package unnamed;

public final class DefaultDispatcher extends DispatcherBase {
    public static final DefaultDispatcher DEFAULT;
    public CoroutineScheduler scheduler;

    static {
        DefaultDispatcher dispatcher = new DefaultDispatcher();
        dispatcher.scheduler = new CoroutineScheduler(DispatcherDefaults.idleKeepAlive, DispatcherDefaults.schedulerName, DispatcherDefaults.corePoolSize, DispatcherDefaults.maxPoolSize);
        DEFAULT = dispatcher;
    }

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        // The coroutine context is not consulted; every task goes to the same scheduler with the
        // same false flag.
        this.scheduler.dispatch(runnable, false);
    }

    @Override
    public final void close() {
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public final String toString() {
        return "Dispatchers.Default";
    }
}
