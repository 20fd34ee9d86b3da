/*
 * Holds a repeated string field and converts it to and from protobuf wire bytes. encode writes
 * each string as field 1, and parse reads them back, passing any other field to the reader's skip.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** A set of strings in the preferences file (field 1, repeated string). */
public final class StringSet {
    public final ArrayList<String> strings = new ArrayList<>();

    public static MessageBuilder newBuilder() {
        return new MessageBuilder(new StringSet());
    }

    /**
     * Each element is cast to String, so a set holding any other type fails with
     * ClassCastException.
     */
    public static void addAllStrings(StringSet message, Set values) {
        for (Object value : values) {
            message.strings.add((String) value);
        }
    }

    /**
     * A read-only view over the live list, so later additions show through it.
     */
    public List<String> getStringsList() {
        return java.util.Collections.unmodifiableList(strings);
    }

    byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String value : strings) {
            // One field-1 entry per string, in list order; an empty list encodes to zero bytes.
            OutputStreamEncoder.stringField(out, 1, value);
        }
        return out.toByteArray();
    }

    static StringSet parse(PreferenceMap.Reader in) throws ReadException {
        StringSet message = new StringSet();
        while (in.more()) {
            int tag = (int) in.varint();
            // 1 << 3 | 2 is 10: field number 1 with wire type 2 (length-delimited).
            if (tag == (1 << 3 | 2)) {
                message.strings.add(in.string());
            } else {
                in.skip(tag);
            }
        }
        return message;
    }
}
