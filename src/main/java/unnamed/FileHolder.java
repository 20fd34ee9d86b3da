package unnamed;

import java.io.Serializable;

/** A mutable slot for one value (Kotlin's Ref.ObjectRef); toString prints the value. */
public final class FileHolder implements Serializable {
    public Object value;

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
