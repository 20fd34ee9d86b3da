/*
 * Adapts a SeekableStream to MediaDataSource for random-access reads, tracking the stream offset
 * in position so it seeks only when a read asks for a different offset. A position of -1 marks the
 * offset as unknown after a failure.
 */
package unnamed;

import android.media.MediaDataSource;

import java.io.IOException;
import java.io.InputStream;

public final class StreamMediaDataSource extends MediaDataSource {
    public long position;
    public final SeekableStream source;

    public StreamMediaDataSource(final SeekableStream source) {
        super();
        this.source = source;
    }

    @Override
    public final void close() {
    }

    @Override
    public final long getSize() {
        // MediaDataSource treats -1 as an unknown size.
        return -1L;
    }

    @Override
    public final int readAt(final long pos, final byte[] array, final int off, final int len) {
        SeekableStream source = this.source;
        InputStream stream = source.input;
        if (len == 0) {
            return 0;
        }
        try {
            if (pos < 0L) {
                return -1;
            }
            if (this.position != pos) {
                // Only positions within the bytes still available can be reached
                if (this.position >= 0L && pos >= this.position + stream.available()) {
                    return -1;
                }
                source.seek(pos);
                this.position = pos;
            }
            // The read length is capped at the bytes currently available.
            int actual = source.read(array, off, ((len > stream.available()) ? stream.available() : len));
            if (actual >= 0) {
                this.position += actual;
                return actual;
            }
        } catch (IOException ex) {
        }
        // Clearing position skips the range check on the next call, which then seeks to the
        // requested offset.
        this.position = -1L;
        return -1;
    }
}
