package unnamed;

/** Helpers for outcomes that are a value or a ResultFailure. */
public final class Results {
    private Results() {
    }

    /** The exception of a failed outcome, or null for a value. */
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof ResultFailure ? ((ResultFailure) result).exception : null;
    }
}
