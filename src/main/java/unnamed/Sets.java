package unnamed;

import android.util.Log;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** Set helpers in Kotlin's style. */
public final class Sets {
    private Sets() {
    }

    /** A set of the elements in their first order; duplicates are dropped. */
    @SafeVarargs
    public static <T> Set<T> setOf(T... elements) {
        return new LinkedHashSet<>(Arrays.asList(elements));
    }

    /** The value stored under key, or fallback when there is none. */
    public static Object getOrDefault(ResultHolder data, DataRequest key, Object fallback) {
        Object value = data.get(key);
        return value != null ? value : fallback;
    }

    /** The log tag of the data-transport runtime for a component. */
    public static String logTag(String component) {
        return "TRuntime." + component;
    }

    public static void logError(String component, String message, Throwable error) {
        String tag = logTag(component);
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message, error);
        }
    }

    public static void logDebug(String component, String format, Object arg) {
        String tag = logTag(component);
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format(format, arg));
        }
    }
}
