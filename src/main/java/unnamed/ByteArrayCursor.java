package unnamed;

/**
 * Reads encoded protobuf from a byte array, within a limit that a nested field can narrow.
 */
public final class ByteArrayCursor {
    public final byte[] buffer;
    public final int start;
    public final int end;
    public final boolean immutable;
    public int pos;
    /** Offset from start that reading may not pass. */
    public int currentLimit = Integer.MAX_VALUE;

    public ByteArrayCursor(byte[] buffer, int offset, int length, boolean immutable) {
        this.buffer = buffer;
        this.start = offset;
        this.pos = offset;
        this.end = offset + length;
        this.immutable = immutable;
    }

    /**
     * Limits reading to the next byteLimit bytes and returns the limit it replaces, which must not
     * be passed.
     */
    public int seek(int byteLimit) throws ReadException {
        if (byteLimit < 0) {
            throw new ReadException("Negative length in protobuf input.");
        }
        int newLimit = byteLimit + (pos - start);
        int oldLimit = currentLimit;
        if (newLimit > oldLimit) {
            throw new ReadException("Protobuf input ended inside a field.");
        }
        currentLimit = newLimit;
        return oldLimit;
    }
}
