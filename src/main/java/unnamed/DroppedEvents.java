package unnamed;

/**
 * How many events of a log source were dropped for one reason.
 */
public final class DroppedEvents {
    public final long eventsDroppedCount;
    public final int reason;

    public DroppedEvents(long eventsDroppedCount, int reason) {
        this.eventsDroppedCount = eventsDroppedCount;
        this.reason = reason;
    }
}
