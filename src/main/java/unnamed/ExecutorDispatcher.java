/*
 * Dispatches each coroutine block straight to the wrapped executor and ignores the context.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/** A coroutine dispatcher that runs each block on an executor (kotlinx's Executor.asCoroutineDispatcher). */
public final class ExecutorDispatcher extends DispatcherBase {
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        executor.execute(block);
    }

    @Override
    public void close() {
        // Only an ExecutorService can be shut down, so close does nothing when the wrapped
        // executor is a plain Executor.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
    }
}
