package unnamed;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs chat-media imports, one at a time with at most four waiting; a further import is
 * rejected (the pick then fails with "pick_capacity"). One instance serves the app, made on first use.
 */
public final class PickSource {
    public static final SynchronizedLazy DEFAULT = new SynchronizedLazy(PickSource::new);

    public final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(4));

    public PickSource() {
        executor.allowCoreThreadTimeOut(true);
    }
}
