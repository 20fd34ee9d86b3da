/*
 * Converts between Java strings and UTF-8 byte buffers, as the message codec for string messages.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Strings as UTF-8 bytes; null maps to null both ways. */
public final class TextCodec {
    private TextCodec() {
    }

    public static ByteBuffer encode(String message) {
        if (message == null) {
            return null;
        }
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        // A direct buffer sized to the byte count; put leaves its position at the end, after the
        // last byte.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        return buffer;
    }

    /** Decodes the bytes from position to limit. */
    public static String decode(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        byte[] bytes;
        int offset;
        int length = message.remaining();
        // An array-backed buffer is decoded in place without copying: an array offset of 4 and a
        // position of 2 start the read at array index 6.
        if (message.hasArray()) {
            bytes = message.array();
            offset = message.arrayOffset() + message.position();
        } else {
            bytes = new byte[length];
            // duplicate() reads through a separate position, so the caller's buffer position does
            // not move.
            message.duplicate().get(bytes);
            offset = 0;
        }
        return new String(bytes, offset, length, StandardCharsets.UTF_8);
    }
}
