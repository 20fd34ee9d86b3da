package unnamed;

/** One accepted message push: its event id, expiry, and whether it is a social or a review event. */
public final class PushEvent {
    public final String id;
    public final long expiresAt;
    public final boolean social;
    public final boolean review;

    public PushEvent(String id, long expiresAt, boolean social, boolean review) {
        this.id = id;
        this.expiresAt = expiresAt;
        this.social = social;
        this.review = review;
    }
}
