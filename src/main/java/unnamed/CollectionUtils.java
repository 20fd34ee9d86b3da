package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** List and collection helpers in Kotlin's style. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... elements) {
        return Arrays.asList(elements);
    }

    /** A fixed-size list view of array. */
    public static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }

    /** A new mutable list of the elements in order. */
    public static <T> ArrayList<T> toList(Iterable<? extends T> elements) {
        ArrayList<T> list = new ArrayList<>(sizeOf(elements));
        for (T element : elements) {
            list.add(element);
        }
        return list;
    }

    /** A new set of the elements in their first order; duplicates are dropped. */
    public static <T> Set<T> toSet(Iterable<? extends T> elements) {
        Set<T> set = new LinkedHashSet<>();
        for (T element : elements) {
            set.add(element);
        }
        return set;
    }

    /** The size of a Collection, else 10 as a presizing guess. */
    public static int sizeOf(Iterable<?> elements) {
        return elements instanceof Collection ? ((Collection<?>) elements).size() : 10;
    }

    /**
     * prefix, then each element (through transform when not null) joined by separator, then
     * postfix; a null separator, prefix or postfix counts as ", ", "" and "". defaults is the mask
     * of defaulted arguments as Kotlin passes it; the null arguments already say the same.
     */
    public static String joinToString(Iterable<?> elements, CharSequence separator, CharSequence prefix,
            CharSequence postfix, DataUpdate transform, int defaults) {
        StringBuilder builder = new StringBuilder(prefix == null ? "" : prefix);
        boolean first = true;
        for (Object element : elements) {
            if (!first) {
                builder.append(separator == null ? ", " : separator);
            }
            first = false;
            builder.append(transform == null ? String.valueOf(element) : String.valueOf(transform.invoke(element)));
        }
        return builder.append(postfix == null ? "" : postfix).toString();
    }
}
