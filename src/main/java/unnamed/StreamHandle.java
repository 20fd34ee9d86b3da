package unnamed;

import java.io.FileInputStream;

/** An open picked or downloaded video, read through its file channel, with the size it had when it was opened. */
public final class StreamHandle {
    public final FileInputStream stream;
    public final long length;

    public StreamHandle(FileInputStream stream, long length) {
        this.stream = stream;
        this.length = length;
    }
}
