package unnamed;

import android.media.MediaDataSource;

import java.io.IOException;

/**
 * Range playback's media source: a video of known size whose bytes are asked of Dart, at most 64
 * KiB at a time, as the player reads them. A failed read is reported and ends the read with an
 * IOException.
 */
public final class PreviewDataSource extends MediaDataSource {
    public final long size;
    public final RangeStatusCallback reader;
    public final RangeErrorCallback onError;
    public final RangeReleaseCallback onClose;
    public volatile boolean closed;

    public PreviewDataSource(long size, RangeStatusCallback reader, RangeErrorCallback onError, RangeReleaseCallback onClose) {
        this.size = size;
        this.reader = reader;
        this.onError = onError;
        this.onClose = onClose;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int length) throws IOException {
        if (closed) {
            throw new IOException("Range source closed");
        }
        if (position >= size) {
            return -1;
        }
        if (length <= 0) {
            return 0;
        }
        int wanted = (int) Math.min(Math.min(length, 65536), size - position);
        try {
            byte[] bytes = reader.read(position, wanted);
            if (bytes.length < 1 || bytes.length > wanted) {
                throw new IOException("Range read returned " + bytes.length + " bytes for " + wanted);
            }
            System.arraycopy(bytes, 0, buffer, offset, bytes.length);
            return bytes.length;
        } catch (IOException | RuntimeException e) {
            if (!closed) {
                onError.report(e);
            }
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            reader.cancel();
            onClose.release(this);
        }
    }
}
