package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

/**
 * A CodedWriter over an OutputStream (protobuf's CodedOutputStream), buffered: d bytes wait in the
 * buffer until k() flushes them. The static helpers append wire-format fields to a byte buffer.
 */
public final class m8 extends CodedWriter {
    public static final Logger f = Logger.getLogger(m8.class.getName());

    public final OutputStream output;
    public final byte[] buffer;
    /** Bytes waiting in buffer. */
    public int d;

    public m8(OutputStream output, int bufferSize) {
        this.output = output;
        this.buffer = new byte[Math.max(bufferSize, 1)];
    }

    public void write(byte[] bytes) throws IOException {
        for (byte b : bytes) {
            if (d == buffer.length) {
                k();
            }
            buffer[d++] = b;
        }
    }

    /** Flushes the buffered bytes to the stream. */
    public void k() throws IOException {
        output.write(buffer, 0, d);
        d = 0;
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
