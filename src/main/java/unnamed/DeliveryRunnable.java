/*
 * Holds a router, request and event until some thread runs it; run then looks the request's
 * backend name up in the router's registry and hands the event to that backend.
 */
package unnamed;

/** Sends a prepared event through the backend its request names. */
public final class DeliveryRunnable implements Runnable {
    public final TransportRouter router;
    public final TransportRequest request;
    public final TransportEvent event;
    public final int kind;

    public DeliveryRunnable(TransportRouter router, TransportRequest request, TransportEvent event, int kind) {
        this.router = router;
        this.request = request;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((TransportBackend) router.backendRegistry.get(request.backendName)).send(event);
    }
}
