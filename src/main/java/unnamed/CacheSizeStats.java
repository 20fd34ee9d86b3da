package unnamed;

/**
 * The size of the event store and the most it may grow to, in bytes.
 */
public final class CacheSizeStats {
    public final long currentCacheSizeBytes;
    public final long maxCacheSizeBytes;

    public CacheSizeStats(long currentCacheSizeBytes, long maxCacheSizeBytes) {
        this.currentCacheSizeBytes = currentCacheSizeBytes;
        this.maxCacheSizeBytes = maxCacheSizeBytes;
    }
}
