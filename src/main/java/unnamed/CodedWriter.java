package unnamed;

/**
 * Writes protobuf wire format; the static methods give the encoded size of a field.
 */
public abstract class CodedWriter {
    /** Size of the tag of a field: its number shifted past the three wire-type bits. */
    public static int computeTagSize(int fieldNumber) {
        return computeUInt32SizeNoTag(fieldNumber << 3);
    }

    /** Size of a varint: 7 bits a byte, so 1 to 5 bytes (negative values take 5). */
    public static int computeUInt32SizeNoTag(int value) {
        int size = 1;
        while ((value & ~0x7F) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    /** Size of a length-delimited field: tag, length, then the bytes. */
    public static int computeBytesSize(int fieldNumber, ByteStringValue value) {
        int length = value.size();
        return computeTagSize(fieldNumber) + computeUInt32SizeNoTag(length) + length;
    }
}
