package unnamed;

import java.io.IOException;

/**
 * Where a ValueEncoder writes its single value.
 */
public interface ValueEncoderContext {
    ValueEncoderContext writeString(String value) throws IOException;

    ValueEncoderContext writeBoolean(boolean value) throws IOException;
}
