package unnamed;

/** Thrown when a reference needs full reflection, which the app does not ship. */
public final class ReflectionUnavailableError extends Error {
    public ReflectionUnavailableError(String message) {
        super(message);
    }
}
