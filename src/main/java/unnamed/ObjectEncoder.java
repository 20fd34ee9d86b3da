package unnamed;

import java.io.IOException;

/**
 * Writes the fields of one value type to an ObjectEncoderContext.
 */
public interface ObjectEncoder {
    void encode(Object value, Object context) throws IOException;
}
