/*
 * Joins any number of values into one string.
 */
package unnamed;

/** Joins message parts into one String. */
public final class Sdk {
    private Sdk() {
    }

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        // StringBuilder.append writes a null part as "null".
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
