/*
 * A MessageException subtype built only from a message string.
 */
package unnamed;

public final class ReasonException extends MessageException {
    public ReasonException(String message) {
        super(message);
    }
}
