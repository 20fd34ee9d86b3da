package unnamed;

import java.io.Serializable;

/**
 * Mutable boolean that can be shared by reference.
 */
public final class BooleanHolder implements Serializable {
    /**
     * toString yields "true" or "false".
     */
    public boolean value;

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
