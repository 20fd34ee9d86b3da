package unnamed;

/** Number parsing in Kotlin's style. */
public final class StringNumbers {
    private StringNumbers() {
    }

    /** text as a decimal Long, or null when it is not one. */
    public static Long toLongOrNull(String text) {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
