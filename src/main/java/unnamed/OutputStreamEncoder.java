package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A CodedWriter over an OutputStream (protobuf's CodedOutputStream), buffered: position bytes wait
 * in the buffer until doFlush() flushes them. The static helpers append wire-format fields to a byte
 * buffer.
 */
public final class OutputStreamEncoder extends CodedWriter {

    public final OutputStream output;
    public final byte[] buffer;
    /** Bytes waiting in buffer. */
    public int position;

    public OutputStreamEncoder(OutputStream output, int bufferSize) {
        this.output = output;
        this.buffer = new byte[Math.max(bufferSize, 1)];
    }

    public void write(byte[] bytes) throws IOException {
        for (byte b : bytes) {
            if (position == buffer.length) {
                doFlush();
            }
            buffer[position++] = b;
        }
    }

    /** Flushes the buffered bytes to the stream. */
    public void doFlush() throws IOException {
        output.write(buffer, 0, position);
        position = 0;
    }

    static void varint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    static void tag(ByteArrayOutputStream out, int field, int wireType) {
        varint(out, (field << 3) | wireType);
    }

    static void bytesField(ByteArrayOutputStream out, int field, byte[] bytes) {
        tag(out, field, 2);
        varint(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    static void stringField(ByteArrayOutputStream out, int field, String value) {
        bytesField(out, field, value.getBytes(StandardCharsets.UTF_8));
    }

    static void fixed(ByteArrayOutputStream out, long value, int size) {
        for (int i = 0; i < size; i++) {
            out.write((int) (value >>> (8 * i)));
        }
    }
}
