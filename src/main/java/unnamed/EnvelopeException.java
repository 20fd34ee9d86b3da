package unnamed;

/** An error answer decoded from an envelope: its code, message and details. */
public class EnvelopeException extends RuntimeException {
    public final String code;
    public final Object details;

    public EnvelopeException(String code, String message, Object details) {
        super(message);
        if (code == null) {
            throw new IllegalArgumentException("Parameter code must not be null.");
        }
        this.code = code;
        this.details = details;
    }
}
