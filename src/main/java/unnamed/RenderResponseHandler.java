/*
 * Handles the render reply for one page on a looper thread. A reply for a request that is no
 * longer current, or is already finished, is ignored, and a reply with bad values finishes the
 * request with null. Otherwise it duplicates the request's write descriptor and hands it, with the
 * page count and size, to a RenderTask on the executor kept in registry.pluginBinding.
 */
package unnamed;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import java.util.concurrent.ExecutorService;

public final class RenderResponseHandler extends Handler {

    public final AppChannelRegistry registry;

    public final RenderRequest request;

    public final int pageIndex;

    public RenderResponseHandler(AppChannelRegistry registry, RenderRequest request, int pageIndex, Looper looper) {
        super(looper);
        this.registry = registry;
        this.request = request;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void handleMessage(Message message) {
        message.getClass();
        AppChannelRegistry registry = this.registry;
        RenderRequest currentRequest = (RenderRequest) registry.activityAwarePlugins;
        RenderRequest request = this.request;
        if (currentRequest != request || request.finished) {
            return;
        }
        BaseBundle data = message.getData();
        int pages = data.getInt("pages");
        int width = data.getInt("width");
        int height = data.getInt("height");
        // Bundle getters return 0 or false for missing keys, so a reply without them is rejected;
        // pages must be 1 to 500.
        if (!data.getBoolean("ok") || 1 > pages || pages >= 501) {
            registry.finishRequest(request, null);
            return;
        }
        // pageIndex must name an existing page, so with 3 pages only 0 to 2 pass; width and height
        // must each be 1 to 2048.
        if (pageIndex < 0 || pageIndex >= pages) {
            registry.finishRequest(request, null);
        } else if (1 > width || width >= 2049 || 1 > height || height >= 2049) {
            registry.finishRequest(request, null);
        } else {
            ParcelFileDescriptor dup;
            try {
                ParcelFileDescriptor descriptor = request.writeDescriptor;
                descriptor.getClass();
                // The duplicate gives the task its own descriptor for the same file; if
                // duplication fails, the request finishes with null.
                dup = ParcelFileDescriptor.dup(descriptor.getFileDescriptor());
            } catch (Exception unused) {
                registry.finishRequest(request, null);
                return;
            }
            ((ExecutorService) registry.pluginBinding).execute(new RenderTask(dup, registry, request, pages, width, height));
        }
    }
}
