/*
 * Shared byte constants and small helpers: an empty byte array, the UTF-8 charset, a null check
 * that raises through MultiService, and a 64-to-32-bit hash.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class ByteUtils {
    public static final byte[] EMPTY_BYTES;
    public static final Charset UTF_8;

    static {
        Charset.forName("US-ASCII");
        UTF_8 = Charset.forName("UTF-8");
        Charset.forName("ISO-8859-1");
        EMPTY_BYTES = new byte[0];
        ByteBuffer.wrap(EMPTY_BYTES);
        ByteArrayCursor byteArrayCursor = new ByteArrayCursor(EMPTY_BYTES, 0, 0, false);
        try {
            // A ReadException from seeking the empty cursor is rethrown unchecked, since a static
            // initializer cannot throw checked exceptions.
            byteArrayCursor.seek(0);
        } catch (ReadException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            MultiService.throwNullPointer(message);
        }
    }

    public static int hashLong(long value) {
        // Folds the high 32 bits into the low ones. For example, 0x100000001 becomes 0x100000000
        // after the xor, which casts to 0.
        return (int) (value ^ (value >>> 32));
    }
}
