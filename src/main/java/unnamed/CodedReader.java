package unnamed;

/**
 * A source of encoded protobuf fields that a schema merges into a message.
 */
public interface CodedReader {
}
