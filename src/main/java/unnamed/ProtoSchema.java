package unnamed;

/**
 * How one message type is hashed, compared, created, merged, frozen, written, read and sized.
 */
public interface ProtoSchema {
    int computeHashCode(GeneratedMessage message);

    boolean equalsUnknownFields(GeneratedMessage message, GeneratedMessage other);

    GeneratedMessage newInstance();

    void mergeFields(Object message, Object other);

    void makeImmutable(Object message);

    void writeTo(Object message, BinaryChannel writer);

    void mergeFromStream(Object message, CodedReader reader, ExtensionLookup extensions);

    int computeSerializedSize(GeneratedMessage message);

    boolean isInitialized(Object message);
}
