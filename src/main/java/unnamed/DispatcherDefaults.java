/*
 * Constants only; the private constructor prevents instances.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

/** Settings of the shared default scheduler. */
public final class DispatcherDefaults {
    /**
     * 60 seconds expressed in nanoseconds, that is 60,000,000,000.
     */
    public static final long idleKeepAlive = TimeUnit.SECONDS.toNanos(60);
    public static final String schedulerName = "DefaultDispatcher";
    /**
     * At least two: a one-CPU device gets 2, an eight-CPU device gets 8.
     */
    public static final int corePoolSize = Math.max(2, Runtime.getRuntime().availableProcessors());
    public static final int maxPoolSize = 2097150;

    private DispatcherDefaults() {
    }
}
