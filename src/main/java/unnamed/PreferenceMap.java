/*
 * The preference map is serialized by hand in protobuf wire format. encode writes each entry as an
 * embedded pair, with the key in field 1 and the value's bytes in field 2, and every pair goes
 * into a repeated field 1. parseFrom reads the whole stream into memory and walks the same layout
 * with Reader, skipping any tag it does not know. PreferenceValue encodes and parses the single
 * values. The builder path changes the map directly, while getPreferencesMap gives readers a
 * read-only view.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The message a preferences data store file holds: field 1, a map from key to PreferenceValue. */
public final class PreferenceMap {
    /**
     * LinkedHashMap keeps insertion order, so encode writes entries in the order they were put. A
     * key repeated in the input keeps its first position but takes its last value.
     */
    public final LinkedHashMap<String, PreferenceValue> preferences = new LinkedHashMap<>();

    public static MessageBuilder newBuilder() {
        return new MessageBuilder(new PreferenceMap());
    }

    /** The map to change while building. */
    public static Map<String, PreferenceValue> getMutablePreferencesMap(PreferenceMap message) {
        return message.preferences;
    }

    public Map<String, PreferenceValue> getPreferencesMap() {
        return Collections.unmodifiableMap(preferences);
    }

    /** The encoded size; the argument is unused. */
    public int getSerializedSize(Object unused) {
        // The whole map is encoded just to measure it, so measuring and then calling writeTo
        // encodes it twice.
        return encode().length;
    }

    public void writeTo(OutputStreamEncoder writer) throws IOException {
        writer.write(encode());
    }

    byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, PreferenceValue> entry : preferences.entrySet()) {
            // Each pair is built in its own buffer because a length-delimited field needs its byte
            // length written before its content.
            ByteArrayOutputStream pair = new ByteArrayOutputStream();
            OutputStreamEncoder.stringField(pair, 1, entry.getKey());
            OutputStreamEncoder.bytesField(pair, 2, entry.getValue().encode());
            OutputStreamEncoder.bytesField(out, 1, pair.toByteArray());
        }
        return out.toByteArray();
    }

    public static PreferenceMap parseFrom(InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // The loop stops only when read returns a negative count at end of stream; a read of zero
        // bytes just loops again.
        while ((read = stream.read(buffer)) >= 0) {
            bytes.write(buffer, 0, read);
        }
        Reader in = new Reader(bytes.toByteArray(), 0, bytes.size());
        PreferenceMap message = new PreferenceMap();
        while (in.more()) {
            int tag = (int) in.varint();
            // The tag 1 << 3 | 2 equals 10, which is field 1 with wire type 2 (length-delimited).
            // Any other tag is skipped according to its wire type.
            if (tag != (1 << 3 | 2)) {
                in.skip(tag);
                continue;
            }
            Reader pair = in.sub();
            // These are the defaults for a pair that lacks a field: an empty key, and a value with
            // no case set, whose getValueCase is 9.
            String key = "";
            PreferenceValue value = new PreferenceValue();
            while (pair.more()) {
                int field = (int) pair.varint();
                if (field == (1 << 3 | 2)) {
                    key = pair.string();
                } else if (field == (2 << 3 | 2)) {
                    value = PreferenceValue.parse(pair.sub());
                } else {
                    pair.skip(field);
                }
            }
            message.preferences.put(key, value);
        }
        return message;
    }

    /** Reads wire-format fields from bytes[position, end). */
    static final class Reader {
        final byte[] bytes;
        int position;
        final int end;

        Reader(byte[] bytes, int position, int end) {
            this.bytes = bytes;
            this.position = position;
            this.end = end;
        }

        boolean more() {
            return position < end;
        }

        /**
         * Every byte read checks the bound, so truncated input surfaces as a ReadException rather
         * than an array index error.
         */
        private int next() throws ReadException {
            if (position >= end) {
                throw new ReadException("While parsing a protocol message, the input ended unexpectedly.");
            }
            return bytes[position++] & 0xFF;
        }

        long varint() throws ReadException {
            long value = 0;
            // Each byte gives seven bits, the lowest group first, and at most ten bytes are read.
            // Example: the bytes 0xAC 0x02 give 0x2C | (2 << 7) = 300.
            for (int shift = 0; shift < 64; shift += 7) {
                int b = next();
                value |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return value;
                }
            }
            throw new ReadException("CodedInputStream encountered a malformed varint.");
        }

        long fixed(int size) throws ReadException {
            long value = 0;
            for (int i = 0; i < size; i++) {
                // The bytes are little-endian: byte i is placed at bit 8 × i.
                value |= (long) next() << (8 * i);
            }
            return value;
        }

        byte[] bytes() throws ReadException {
            long length = varint();
            // The length is checked against the bytes left in this reader, so a length running
            // past end fails. A varint at or above 2^63 comes back negative and is rejected too.
            if (length < 0 || length > end - position) {
                throw new ReadException("While parsing a protocol message, the input ended unexpectedly.");
            }
            byte[] value = Arrays.copyOfRange(bytes, position, position + (int) length);
            position += (int) length;
            return value;
        }

        String string() throws ReadException {
            return new String(bytes(), StandardCharsets.UTF_8);
        }

        Reader sub() throws ReadException {
            byte[] value = bytes();
            // The sub-reader works on a copy bounded by the field's length, so nested parsing
            // cannot run past the field.
            return new Reader(value, 0, value.length);
        }

        void skip(int tag) throws ReadException {
            // The low three bits of a tag give the wire type. Types 3, 4, 6 and 7 are rejected.
            switch (tag & 7) {
                case 0:
                    varint();
                    break;
                case 1:
                    fixed(8);
                    break;
                case 2:
                    bytes();
                    break;
                case 5:
                    fixed(4);
                    break;
                default:
                    throw new ReadException("Protocol message tag had invalid wire type.");
            }
        }
    }
}
