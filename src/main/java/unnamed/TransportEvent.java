package unnamed;

/** One event handed to the transport router for a backend. */
public final class TransportEvent {
    public final Object payload;

    public TransportEvent(Object payload) {
        this.payload = payload;
    }
}
