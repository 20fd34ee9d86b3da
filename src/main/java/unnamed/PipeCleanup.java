package unnamed;

/**
 * Finishes a render request on the main thread: kind 0 after a failed preparation, kind 1 when
 * the timeout fires, and with a result once RenderTask has read the page.
 */
public final class PipeCleanup implements Runnable {
    public final AppChannelRegistry registry;
    public final RenderRequest request;
    public final Object result;
    public final int kind;

    public PipeCleanup(AppChannelRegistry registry, RenderRequest request, int kind) {
        this(registry, request, null, kind);
    }

    public PipeCleanup(AppChannelRegistry registry, RenderRequest request, Object result, int kind) {
        this.registry = registry;
        this.request = request;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        registry.finishRequest(request, result);
    }
}
