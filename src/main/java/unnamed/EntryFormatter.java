package unnamed;

import java.io.IOException;
import java.net.URI;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Small functions of one argument, chosen by kind. Kind 7 opens a connection to a URI. Kind 8
 * writes a map entry as a JavaScript object member, key:value. The other kinds (10, 12, 13, 14,
 * 16) write a byte as two lowercase hex digits.
 */
public final class EntryFormatter implements DataUpdate {
    public final int kind;

    public EntryFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 7:
                try {
                    return ((URI) value).toURL().openConnection();
                } catch (IOException e) {
                    throw EntryFormatter.<RuntimeException>rethrow(e);
                }
            case 8: {
                // The theme's values are JavaScript literals already (ExamQuestionRenderer.normalizeTheme).
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) value;
                return JSONObject.quote(String.valueOf(entry.getKey())) + ":" + entry.getValue();
            }
            default:
                return String.format(Locale.ROOT, "%02x", ((Byte) value) & 0xff);
        }
    }

    /** Throws e unchanged, checked or not, as Kotlin code does. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
