package unnamed;

import java.io.ByteArrayOutputStream;

/** A ByteArrayOutputStream whose internal buffer can be read without a copy (valid up to size()). */
public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
    public byte[] getBuffer() {
        return buf;
    }
}
