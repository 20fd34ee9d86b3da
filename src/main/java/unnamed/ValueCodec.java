/*
 * Encodes values to a byte stream in a tagged binary format and decodes them from a ByteBuffer.
 * writeValue writes a type byte and then the payload, recursing into lists and maps. readValue
 * reverses this by switching on the type byte. Both sides have to agree on three things: the size
 * encoding, the byte order and the alignment padding. Alignment is measured from the start of the
 * stream when writing, and from position 0 of the buffer when reading. A buffer that holds the
 * message at any offset other than 0 would therefore misread the padding.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The standard binary value format of the channels: a type byte, then the value in native byte
 * order. Sizes take one byte below 254, else 254 and a 16-bit or 255 and a 32-bit size. Doubles
 * and typed arrays are aligned to their element size.
 */
public class ValueCodec {
    /**
     * Shared instance; the codec keeps no per-call state, so one instance can serve all callers.
     */
    public static final ValueCodec INSTANCE = new ValueCodec();

    /**
     * writeBytes orders bytes to match the platform, so a reader must decode in native order too.
     */
    private static final boolean LITTLE_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
    private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, BIGINT = 5, DOUBLE = 6,
            STRING = 7, BYTE_ARRAY = 8, INT_ARRAY = 9, LONG_ARRAY = 10, DOUBLE_ARRAY = 11, LIST = 12,
            MAP = 13, FLOAT_ARRAY = 14;

    private static void writeBytes(ByteArrayOutputStream stream, long value, int count) {
        for (int i = 0; i < count; i++) {
            // Example for count 4 and value 0x01020304: little-endian writes 04 03 02 01, and
            // big-endian writes 01 02 03 04. The int cast keeps only the low 8 bits that write()
            // uses.
            int shift = LITTLE_ENDIAN ? 8 * i : 8 * (count - 1 - i);
            stream.write((int) (value >>> shift));
        }
    }

    private static void writeSize(ByteArrayOutputStream stream, int size) {
        // Example: size 300 writes 254 followed by 300 as two bytes. Size 70000 writes 255
        // followed by four bytes. Sizes 0 to 253 take a single byte.
        if (size < 254) {
            stream.write(size);
        } else if (size <= 0xffff) {
            stream.write(254);
            writeBytes(stream, size, 2);
        } else {
            stream.write(255);
            writeBytes(stream, size, 4);
        }
    }

    private static void writeAlignment(ByteArrayOutputStream stream, int alignment) {
        // Example: the stream holds 1 byte (a DOUBLE type byte) and alignment is 8, so mod is 1
        // and 7 zero bytes are written. When mod is 0 nothing is written.
        int mod = stream.size() % alignment;
        for (int i = 0; mod != 0 && i < alignment - mod; i++) {
            stream.write(0);
        }
    }

    private static void writeUtf8(ByteArrayOutputStream stream, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The size counts UTF-8 bytes, not chars, so a non-ASCII string has a size larger than its
        // length.
        writeSize(stream, bytes.length);
        stream.write(bytes, 0, bytes.length);
    }

    public void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value == null || value.equals(null)) {
            stream.write(NULL);
        } else if (value instanceof Boolean) {
            stream.write((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            stream.write(INT);
            writeBytes(stream, ((Number) value).intValue(), 4);
        } else if (value instanceof Long) {
            stream.write(LONG);
            writeBytes(stream, (Long) value, 8);
        } else if (value instanceof Float || value instanceof Double) {
            stream.write(DOUBLE);
            // The padding goes after the type byte and before the 8 payload bytes, which matches
            // readAlignment in readValue.
            writeAlignment(stream, 8);
            writeBytes(stream, Double.doubleToLongBits(((Number) value).doubleValue()), 8);
        } else if (value instanceof BigInteger) {
            stream.write(BIGINT);
            // A BigInteger is sent as hex text, with a leading '-' when negative. readValue parses
            // it back in radix 16.
            writeUtf8(stream, ((BigInteger) value).toString(16));
        } else if (value instanceof CharSequence) {
            stream.write(STRING);
            writeUtf8(stream, value.toString());
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            stream.write(BYTE_ARRAY);
            writeSize(stream, bytes.length);
            stream.write(bytes, 0, bytes.length);
        } else if (value instanceof int[]) {
            int[] array = (int[]) value;
            stream.write(INT_ARRAY);
            writeSize(stream, array.length);
            // For typed arrays the size comes before the padding, and the elements are aligned to
            // their own width.
            writeAlignment(stream, 4);
            for (int element : array) {
                writeBytes(stream, element, 4);
            }
        } else if (value instanceof long[]) {
            long[] array = (long[]) value;
            stream.write(LONG_ARRAY);
            writeSize(stream, array.length);
            writeAlignment(stream, 8);
            for (long element : array) {
                writeBytes(stream, element, 8);
            }
        } else if (value instanceof double[]) {
            double[] array = (double[]) value;
            stream.write(DOUBLE_ARRAY);
            writeSize(stream, array.length);
            writeAlignment(stream, 8);
            for (double element : array) {
                writeBytes(stream, Double.doubleToLongBits(element), 8);
            }
        } else if (value instanceof float[]) {
            float[] array = (float[]) value;
            stream.write(FLOAT_ARRAY);
            writeSize(stream, array.length);
            writeAlignment(stream, 4);
            for (float element : array) {
                writeBytes(stream, Float.floatToIntBits(element), 4);
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            stream.write(LIST);
            writeSize(stream, list.size());
            // Each element is written with its own type byte, so a list can mix types and nest
            // further lists or maps.
            for (Object element : list) {
                writeValue(stream, element);
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            stream.write(MAP);
            writeSize(stream, map.size());
            // Entries go out in the map's iteration order. readValue rebuilds them into a HashMap,
            // so that order is not kept.
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(stream, entry.getKey());
                writeValue(stream, entry.getValue());
            }
        } else {
            // Any other type is refused with an exception; a partly written stream may already
            // hold bytes at this point.
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    private static int readSize(ByteBuffer buffer) {
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        // The mask turns the signed byte into 0 to 255, so the markers 254 and 255 compare
        // correctly.
        int size = buffer.get() & 0xff;
        if (size < 254) {
            return size;
        }
        // getChar reads 16 bits as unsigned, giving 0 to 65535. getInt reads the 32-bit form. Both
        // use the buffer's byte order.
        return size == 254 ? buffer.getChar() : buffer.getInt();
    }

    private static byte[] readBytes(ByteBuffer buffer) {
        byte[] bytes = new byte[readSize(buffer)];
        // This throws a BufferUnderflowException if fewer bytes remain than the size claims.
        buffer.get(bytes);
        return bytes;
    }

    private static void readAlignment(ByteBuffer buffer, int alignment) {
        int mod = buffer.position() % alignment;
        if (mod != 0) {
            // Skips the zero padding the writer added, using the same formula on the absolute
            // position.
            buffer.position(buffer.position() + alignment - mod);
        }
    }

    /**
     * The buffer must be set to the native byte order by the caller. Every multi-byte read here
     * uses the buffer's own order.
     */
    public Object readValue(ByteBuffer buffer) {
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        byte type = buffer.get();
        switch (type) {
            case NULL:
                return null;
            case TRUE:
                return true;
            case FALSE:
                return false;
            case INT:
                return buffer.getInt();
            case LONG:
                return buffer.getLong();
            case BIGINT:
                return new BigInteger(new String(readBytes(buffer), StandardCharsets.UTF_8), 16);
            case DOUBLE:
                readAlignment(buffer, 8);
                return buffer.getDouble();
            case STRING:
                return new String(readBytes(buffer), StandardCharsets.UTF_8);
            case BYTE_ARRAY:
                return readBytes(buffer);
            case INT_ARRAY: {
                int[] array = new int[readSize(buffer)];
                readAlignment(buffer, 4);
                buffer.asIntBuffer().get(array);
                buffer.position(buffer.position() + 4 * array.length);
                return array;
            }
            case LONG_ARRAY: {
                long[] array = new long[readSize(buffer)];
                readAlignment(buffer, 8);
                buffer.asLongBuffer().get(array);
                buffer.position(buffer.position() + 8 * array.length);
                return array;
            }
            case DOUBLE_ARRAY: {
                double[] array = new double[readSize(buffer)];
                readAlignment(buffer, 8);
                buffer.asDoubleBuffer().get(array);
                buffer.position(buffer.position() + 8 * array.length);
                return array;
            }
            case FLOAT_ARRAY: {
                float[] array = new float[readSize(buffer)];
                readAlignment(buffer, 4);
                buffer.asFloatBuffer().get(array);
                buffer.position(buffer.position() + 4 * array.length);
                return array;
            }
            case LIST: {
                int size = readSize(buffer);
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(buffer));
                }
                return list;
            }
            case MAP: {
                int size = readSize(buffer);
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    // The key is read before the value because Java evaluates arguments left to
                    // right. A repeated key keeps the last value.
                    map.put(readValue(buffer), readValue(buffer));
                }
                return map;
            }
            default:
                // An unknown type byte means the data does not follow this format.
                throw new IllegalArgumentException("Message corrupted");
        }
    }
}
