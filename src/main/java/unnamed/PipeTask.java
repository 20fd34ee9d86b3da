/*
 * Hands a pipe's two ends to a registry for a pending render request, or closes them when the
 * request has gone stale. While the request is still the registry's current one and unfinished, a
 * non-null payload first swaps the registry's open document for this request. The descriptors are
 * then stored on the request, and the PDF service is bound for pageIndex.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

public final class PipeTask implements Runnable {
    public final AppChannelRegistry registry;
    public final RenderRequest request;
    public final ParcelFileDescriptor readFd;
    public final ParcelFileDescriptor writeFd;
    public final byte[] payload;
    public final int pageIndex;

    public PipeTask(AppChannelRegistry registry, RenderRequest request, ParcelFileDescriptor readFd, ParcelFileDescriptor writeFd, byte[] payload, int pageIndex) {
        this.registry = registry;
        this.request = request;
        this.readFd = readFd;
        this.writeFd = writeFd;
        this.payload = payload;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void run() {
        try {
            int pageIndex = this.pageIndex;
            AppChannelRegistry registry = this.registry;
            boolean reattaching = registry.reattaching;
            ParcelFileDescriptor readPipe = this.readFd;
            ParcelFileDescriptor writePipe = this.writeFd;
            // The request counts as current only if it is the very object stored in
            // activityAwarePlugins. A reattaching registry or a finished request also drops the
            // pipe.
            if (reattaching || ((RenderRequest) registry.activityAwarePlugins) != this.request || this.request.finished) {
                readPipe.close();
                writePipe.close();
                return;
            }
            RenderRequest record = this.request;
            try {
                byte[] data = this.payload;
                if (data != null) {
                    registry.closeDocument((String) registry.documentName);
                    // dup gives the registry its own descriptor for the same pipe, which stays
                    // valid after readPipe is closed.
                    registry.activityBinding = ParcelFileDescriptor.dup(readPipe.getFileDescriptor());
                    registry.documentName = record.id;
                }
                record.readDescriptor = readPipe;
                record.writeDescriptor = writePipe;
                registry.bindPdfService(record, pageIndex);
            } catch (Exception e) {
                readPipe.close();
                writePipe.close();
                registry.finishRequest(record, null);
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
