package unnamed;

/** A backend that prepares an event before it is scheduled and then sends it. */
public interface TransportBackend extends Transport {
    TransportEvent prepare(TransportEvent event);

    void send(TransportEvent event);
}
