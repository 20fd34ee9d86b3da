package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** A set of strings in the preferences file (field 1, repeated string). */
public final class wy {
    public final ArrayList<String> strings = new ArrayList<>();

    public static on o() {
        return new on(new wy());
    }

    public static void l(wy message, Set values) {
        for (Object value : values) {
            message.strings.add((String) value);
        }
    }

    public List<String> n() {
        return java.util.Collections.unmodifiableList(strings);
    }

    byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String value : strings) {
            m8.stringField(out, 1, value);
        }
        return out.toByteArray();
    }

    static wy parse(uy.Reader in) throws ReadException {
        wy message = new wy();
        while (in.more()) {
            int tag = (int) in.varint();
            if (tag == (1 << 3 | 2)) {
                message.strings.add(in.string());
            } else {
                in.skip(tag);
            }
        }
        return message;
    }
}
