package unnamed;

/**
 * Holds the one chat MediaPlayer for reuse: a play of the same owner and file key gets the
 * prepared player back instead of a new one, until 30 s after playback completed (expiresAt).
 */
public final class PlayerCache {
    public final PlayerCacheCallback factory;
    public final CacheKeyCallback clock;
    public final PlayerCacheCallback releaser;
    public Object player;
    public String owner;
    public String key;
    public boolean prepared;
    public boolean active;
    public long expiresAt = Long.MAX_VALUE;
    public Object listener;

    public PlayerCache(PlayerCacheCallback factory, CacheKeyCallback clock, PlayerCacheCallback releaser) {
        this.factory = factory;
        this.clock = clock;
        this.releaser = releaser;
    }

    public final boolean matches(String owner, String key) {
        return player != null && active && prepared && owner.equals(this.owner) && key.equals(this.key)
                && ((Number) clock.get()).longValue() < expiresAt;
    }

    /** The cached player when it matches; otherwise the old one is released and a new one made. */
    public final Object obtain(String owner, String key) {
        if (!matches(owner, key)) {
            Object old = player;
            player = null;
            if (old != null) {
                releaser.invoke(old);
            }
            player = factory.invoke(null);
            this.owner = owner;
            this.key = key;
            prepared = false;
            listener = null;
        }
        active = true;
        expiresAt = Long.MAX_VALUE;
        return player;
    }
}
