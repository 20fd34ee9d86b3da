package unnamed;

/** Copies a range of a byte array (protobuf's ByteString.ByteArrayCopier). */
public interface ByteArrayCopier {
    byte[] copyFrom(byte[] bytes, int offset, int length);
}
