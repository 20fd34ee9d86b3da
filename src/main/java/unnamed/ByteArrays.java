package unnamed;

/** Byte-array helpers in Kotlin's style. */
public final class ByteArrays {
    private ByteArrays() {
    }

    /**
     * Each byte (through transform when not null) joined by separator. defaults is the mask of
     * defaulted arguments as Kotlin passes it; a null transform already says the same.
     */
    public static String joinToString(byte[] bytes, CharSequence separator, DataUpdate transform, int defaults) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(transform == null ? String.valueOf(bytes[i]) : String.valueOf(transform.invoke(bytes[i])));
        }
        return builder.toString();
    }

    /** The bytes from index from (inclusive) to to (exclusive); fails outside the array. */
    public static byte[] copyOfRange(byte[] bytes, int from, int to) {
        if (to > bytes.length) {
            throw new IndexOutOfBoundsException("toIndex (" + to + ") is greater than size (" + bytes.length + ").");
        }
        if (from > to) {
            throw new IllegalArgumentException("fromIndex (" + from + ") is greater than toIndex (" + to + ").");
        }
        byte[] copy = new byte[to - from];
        System.arraycopy(bytes, from, copy, 0, copy.length);
        return copy;
    }

    /** first followed by second. */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] joined = new byte[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
}
