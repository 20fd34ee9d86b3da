package unnamed;

/**
 * One started domestic notification session: the reset generation it belongs to, the origin and
 * vault stamp it was opened with, the server's authority and its expiry, and the local deadline
 * (elapsedRealtime) after which it is over.
 */
public final class DomesticSession {
    public final long generation;
    public final String origin;
    public final String stamp;
    public final String authority;
    public final long expiresAt;
    public final long deadline;

    public DomesticSession(long generation, String origin, String stamp, String authority, long expiresAt, long deadline) {
        this.generation = generation;
        this.origin = origin;
        this.stamp = stamp;
        this.authority = authority;
        this.expiresAt = expiresAt;
        this.deadline = deadline;
    }
}
