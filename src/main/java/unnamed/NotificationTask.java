package unnamed;

/** A snapshot read from the domestic stream for a session, with the time it arrived (elapsedRealtime). */
public final class NotificationTask {
    public final DomesticSession session;
    public final DomesticSnapshot snapshot;
    public final long receivedAt;

    public NotificationTask(DomesticSession session, DomesticSnapshot snapshot, long receivedAt) {
        this.session = session;
        this.snapshot = snapshot;
        this.receivedAt = receivedAt;
    }
}
