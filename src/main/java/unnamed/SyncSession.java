package unnamed;

/** A session whose replies are delivered only while it is open. */
public final class SyncSession {
    public volatile boolean closed;
}
