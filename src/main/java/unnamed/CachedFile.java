package unnamed;

import java.io.File;

/** A sealed asset on disk with its content type and plaintext length. */
public final class CachedFile {
    public final File file;
    public final String contentType;
    public final int length;

    public CachedFile(File file, String contentType, int length) {
        this.file = file;
        this.contentType = contentType;
        this.length = length;
    }
}
