package unnamed;

import java.nio.ByteBuffer;

/** A codec of single messages: a encodes a value to bytes, b decodes bytes to a value. */
public interface hu {
    ByteBuffer a(Object message);

    Object b(ByteBuffer message);
}
