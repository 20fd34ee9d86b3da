/*
 * Mutable Serializable box for one long whose toString prints only the number, e.g. "42".
 */
package unnamed;

import java.io.Serializable;

public final class LongHolder implements Serializable {
    public long value;

    @Override
    public final String toString() {
        return String.valueOf(value);
    }
}
