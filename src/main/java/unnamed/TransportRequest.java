package unnamed;

/** Names the backend an event is sent through. */
public final class TransportRequest {
    public final String backendName;

    public TransportRequest(String backendName) {
        this.backendName = backendName;
    }
}
