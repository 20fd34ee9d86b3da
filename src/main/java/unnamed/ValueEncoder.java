package unnamed;

import java.io.IOException;

/**
 * Writes one value type as a single value to a ValueEncoderContext.
 */
public interface ValueEncoder {
    void encode(Object value, Object context) throws IOException;
}
