package unnamed;

import java.io.IOException;

/** A data store file that cannot be read as what it should hold (DataStore's CorruptionException). */
public final class ya extends IOException {
    public ya(String message, Throwable cause) {
        super(message, cause);
    }
}
