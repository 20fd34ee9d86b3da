package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that can move to any position: a file stream through its channel, any other
 * stream that supports mark/reset by rewinding to the start and skipping.
 */
public final class SeekableStream {
    public final InputStream input;

    public SeekableStream(InputStream input) {
        this.input = input;
        if (!(input instanceof FileInputStream)) {
            if (!input.markSupported()) {
                throw new IllegalArgumentException("Stream cannot seek");
            }
            input.mark(Integer.MAX_VALUE);
        }
    }

    public final void seek(long position) throws IOException {
        if (input instanceof FileInputStream) {
            ((FileInputStream) input).getChannel().position(position);
            return;
        }
        input.reset();
        long left = position;
        while (left > 0L) {
            long skipped = input.skip(left);
            if (skipped <= 0L) {
                throw new IOException("Cannot seek to " + position);
            }
            left -= skipped;
        }
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        return input.read(buffer, offset, length);
    }
}
