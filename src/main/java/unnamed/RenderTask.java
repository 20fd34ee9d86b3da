package unnamed;

import android.os.Handler;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;

/**
 * Reads the PNG page the service wrote into the request's output file (through its own
 * duplicated descriptor) and finishes the request on the main thread with
 * {pages, width, height, bytes}, or with null if the page cannot be read.
 */
public final class RenderTask implements Runnable {
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    public final ParcelFileDescriptor descriptor;
    public final AppChannelRegistry registry;
    public final RenderRequest request;
    public final int pages;
    public final int width;
    public final int height;

    public RenderTask(ParcelFileDescriptor descriptor, AppChannelRegistry registry, RenderRequest request, int pages, int width, int height) {
        this.descriptor = descriptor;
        this.registry = registry;
        this.request = request;
        this.pages = pages;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        LinkedHashMap result = null;
        try (FileInputStream in = new FileInputStream(descriptor.getFileDescriptor())) {
            FileChannel channel = in.getChannel();
            long size = channel.size();
            // A 2048 x 2048 page fits well inside 32 MiB even as a PNG.
            if (size < PNG.length || size > 33554432L) {
                throw new IllegalStateException("Check failed.");
            }
            ByteBuffer buffer = ByteBuffer.allocate((int) size);
            // Positional reads: the service wrote through a descriptor that shares the offset.
            while (buffer.hasRemaining()) {
                if (channel.read(buffer, buffer.position()) < 0) {
                    throw new IllegalStateException("Check failed.");
                }
            }
            byte[] bytes = buffer.array();
            for (int i = 0; i < PNG.length; i++) {
                if (bytes[i] != PNG[i]) {
                    throw new IllegalStateException("Check failed.");
                }
            }
            result = new LinkedHashMap();
            result.put("pages", pages);
            result.put("width", width);
            result.put("height", height);
            result.put("bytes", bytes);
        } catch (Exception e) {
            result = null;
        } finally {
            try {
                descriptor.close();
            } catch (Exception ignored) {
            }
        }
        ((Handler) registry.keyBytes).post(new PipeCleanup(registry, request, result, 2));
    }
}
