package unnamed;

import java.io.IOException;

/**
 * Encoded protobuf input that cannot be read.
 */
public class ReadException extends IOException {
    public ReadException(String message) {
        super(message);
    }
}
