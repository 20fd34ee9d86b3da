package unnamed;

/**
 * Reads and replaces the unknown-field set of a message.
 */
public class UnknownFieldConverter {
    /** The message's own writable set; the shared empty set is replaced by a new one first. */
    public static UnknownFieldSet getMutableUnknownFields(Object message) {
        GeneratedMessage generated = (GeneratedMessage) message;
        if (generated.unknownFields == UnknownFieldSet.EMPTY) {
            generated.unknownFields = new UnknownFieldSet(true);
        }
        return generated.unknownFields;
    }
}
