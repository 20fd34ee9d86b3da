package unnamed;

/**
 * Something that takes an ObjectEncoder for a type.
 */
public interface EncoderConfig {
    EncoderConfig registerEncoder(Class type, ObjectEncoder encoder);
}
