/*
 * Wraps a byte array as a value whose equals and hashCode both go by the array's content, so
 * instances with equal bytes match as map keys.
 */
package unnamed;

import java.util.Arrays;

/**
 * A protobuf bytes value, compared by content.
 */
public final class ByteStringValue {
    public static final ByteStringValue EMPTY = new ByteStringValue(new byte[0]);

    public final byte[] bytes;

    /**
     * The array is kept as given, so later writes to it change equality.
     */
    public ByteStringValue(byte[] bytes) {
        this.bytes = bytes;
    }

    public int size() {
        return bytes.length;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ByteStringValue && Arrays.equals(bytes, ((ByteStringValue) obj).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
