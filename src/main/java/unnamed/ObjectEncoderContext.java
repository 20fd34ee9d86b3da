package unnamed;

import java.io.IOException;

/**
 * Where an ObjectEncoder adds the named fields of an object.
 */
public interface ObjectEncoderContext {
    ObjectEncoderContext addObject(FieldDescriptor field, Object value) throws IOException;

    ObjectEncoderContext addInt(FieldDescriptor field, int value) throws IOException;

    ObjectEncoderContext addLong(FieldDescriptor field, long value) throws IOException;
}
