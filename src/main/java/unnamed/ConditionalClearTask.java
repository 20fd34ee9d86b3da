package unnamed;

public final class ConditionalClearTask implements LongSupplier {
    public final long token;
    public final KeyedSession session;
    public final String key;

    public ConditionalClearTask(long token, KeyedSession session, String key) {
        this.token = token;
        this.session = session;
        this.key = key;
    }

    @Override
    public final Object call() {
        KeyedSession session = this.session;
        long current = session.token;
        // The key is cleared only if the session token is unchanged and the same key is still
        // active, so a stale task leaves newer state alone.
        if (this.token == current && Checks.equal(session.activeKey, this.key)) {
            session.clearKey(this.key);
        }
        return l90.a;
    }
}
