package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** Small static helpers: pattern checks, codes, one-entry maps and message text. */
public final class ProtoUtil {
    private ProtoUtil() {
    }

    /** Whether the whole of input matches regex. */
    public static boolean matches(String regex, CharSequence input) {
        return Pattern.matches(regex, input);
    }

    /** prefix followed by the id. */
    public static String scopedPath(int id, String prefix) {
        return prefix + id;
    }

    /** The ordinal of an enum value stored as ordinal + 1 (0 stands for none). */
    public static int ordinal(int storedValue) {
        return storedValue - 1;
    }

    public static boolean isSameCode(int first, int second) {
        return first == second;
    }

    public static int codeHash(int code) {
        return code;
    }

    public static void throwUnsupported(Object value) {
        throw new UnsupportedOperationException();
    }

    public static <K, V> HashMap<K, V> mapOf(K key, V value) {
        HashMap<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** An unmodifiable copy of map. */
    public static <K, V> Map<K, V> unmodifiable(Map<K, V> map) {
        return Collections.unmodifiableMap(new HashMap<>(map));
    }

    /** The builder's text with value and suffix appended. */
    public static String appendField(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
