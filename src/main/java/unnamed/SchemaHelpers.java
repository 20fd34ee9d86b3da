package unnamed;

/**
 * Helpers shared by message schemas.
 */
public final class SchemaHelpers {
    private SchemaHelpers() {
    }

    /** Appends the unknown fields of other to those of message. */
    public static void mergeUnknownFields(UnknownFieldConverter converter, Object message, Object other) {
        UnknownFieldSet extra = ((GeneratedMessage) other).unknownFields;
        if (extra.count == 0) {
            return;
        }
        UnknownFieldSet fields = UnknownFieldConverter.getMutableUnknownFields(message);
        for (int i = 0; i < extra.count; i++) {
            fields.add(extra.tags[i], extra.values[i]);
        }
    }
}
