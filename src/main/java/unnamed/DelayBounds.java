package unnamed;

/**
 * The upload delay settings of one priority: the base delay and the largest delay allowed, in
 * milliseconds.
 */
public final class DelayBounds {
    public final long delta;
    public final long maxDelay;

    public DelayBounds(long delta, long maxDelay) {
        this.delta = delta;
        this.maxDelay = maxDelay;
    }
}
