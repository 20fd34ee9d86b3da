package unnamed;

/** Text helpers in Kotlin's style. */
public final class Texts {
    private Texts() {
    }

    /** The first n characters of text, or all of it when shorter. */
    public static String truncate(int n, String text) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested character count " + n + " is less than zero.");
        }
        return text.substring(0, Math.min(n, text.length()));
    }
}
