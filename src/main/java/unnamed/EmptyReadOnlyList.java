/*
 * Since size is 0, every index is out of range; AbstractList's mutators throw
 * UnsupportedOperationException, and iteration ends at once.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;

/** The shared empty list; it cannot be changed. */
public final class EmptyReadOnlyList extends AbstractList implements RandomAccess, Serializable {
    public static final EmptyReadOnlyList INSTANCE = new EmptyReadOnlyList();

    @Override
    public Object get(int index) {
        // For example, get(0) throws with a message naming index 0.
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }
}
