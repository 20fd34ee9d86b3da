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

    public RenderResponseHandler(AppChannelRegistry appChannelRegistry, RenderRequest renderRequest, int i, Looper looper) {
        super(looper);
        this.registry = appChannelRegistry;
        this.request = renderRequest;
        this.pageIndex = i;
    }

    @Override
    public final void handleMessage(Message message) {
        message.getClass();
        AppChannelRegistry pVar = this.registry;
        RenderRequest currentRequest = (RenderRequest) pVar.activityAwarePlugins;
        RenderRequest request = this.request;
        // A reply for a request that is no longer current, or that was cancelled, is dropped
        // without delivering anything.
        if (currentRequest != request || request.finished) {
            return;
        }
        BaseBundle data = message.getData();
        int i = data.getInt("pages");
        int i2 = data.getInt("width");
        int i3 = data.getInt("height");
        // Accepted ranges are 1 to 500 pages, width and height of 1 to 2048, and pageIndex from 0
        // to pages - 1. Anything outside them delivers null.
        if (!data.getBoolean("ok") || 1 > i || i >= 501) {
            pVar.finishRequest(request, null);
            return;
        }
        int i4 = this.pageIndex;
        if (i4 < 0 || i4 >= i) {
            pVar.finishRequest(request, null);
        } else if (1 > i2 || i2 >= 2049 || 1 > i3 || i3 >= 2049) {
            pVar.finishRequest(request, null);
        } else {
            ParcelFileDescriptor dup;
            try {
                ParcelFileDescriptor descriptor = request.writeDescriptor;
                descriptor.getClass();
                // The duplicated descriptor gives the render task its own file descriptor. If dup
                // fails, null is delivered and no task starts.
                dup = ParcelFileDescriptor.dup(descriptor.getFileDescriptor());
            } catch (Exception unused) {
                pVar.finishRequest(request, null);
                return;
            }
            ((ExecutorService) pVar.pluginBinding).execute(new RenderTask(dup, pVar, request, i, i2, i3));
        }
    }
}
