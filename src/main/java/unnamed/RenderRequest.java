package unnamed;

import android.os.ParcelFileDescriptor;

/**
 * One plan-PDF render call. It is finished exactly once, by AppChannelRegistry.finishRequest,
 * which also unbinds the service and closes both descriptors. The id names the document that
 * later renders may reuse through documentId.
 */
public final class RenderRequest {
    public final AppChannelRegistry registry;
    public final String id;
    public final ResultCallback callback;
    /** Posted 25 s after the call; finishes the request with null. */
    public final Runnable timeout;
    public boolean finished;
    public boolean bound;
    public PageServiceConnection connection;
    /** The PDF, opened read-only. */
    public ParcelFileDescriptor readDescriptor;
    /** The file the service writes the rendered page into. */
    public ParcelFileDescriptor writeDescriptor;

    public RenderRequest(AppChannelRegistry registry, String id, ResultCallback callback) {
        this.registry = registry;
        this.id = id;
        this.callback = callback;
        this.timeout = new PipeCleanup(registry, this, 1);
    }
}
