/*
 * A serializable singleton with no state, used through INSTANCE.
 */
package unnamed;

import java.io.Serializable;

public final class EmptyMarker implements Serializable {
    public static final EmptyMarker INSTANCE = new EmptyMarker();
}
