/*
 * Runs dispatched blocks on a thread pool that makes its own named daemon threads and lets even
 * core threads time out, so an idle scheduler can shrink to none.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** A pool of daemon worker threads named after the scheduler; idle workers end after the keep-alive. */
public final class CoroutineScheduler {
    public final ThreadPoolExecutor executor;

    public CoroutineScheduler(long idleKeepAliveNanos, String name, int corePoolSize, int maxPoolSize) {
        AtomicInteger workers = new AtomicInteger();
        // The queue is unbounded, so ThreadPoolExecutor queues work once corePoolSize threads run
        // and starts no more.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, idleKeepAliveNanos, TimeUnit.NANOSECONDS,
                new LinkedBlockingQueue<>(), task -> {
                    // The counter numbers threads from 1, giving names like name-worker-1,
                    // name-worker-2.
                    Thread thread = new Thread(task, name + "-worker-" + workers.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                });
        // Core threads also end after idleKeepAliveNanos without work.
        executor.allowCoreThreadTimeOut(true);
    }

    public void dispatch(Runnable block, boolean tailDispatch) {
        executor.execute(block);
    }
}
