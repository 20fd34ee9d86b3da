/*
 * Presents a CompactSortedMap's entries as a set without copying them. The iterator walks
 * map.entryList by index, then falls through to an iterator over map.overflowEntries that is
 * created only when first needed. size comes from the map itself.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The entries of a CompactSortedMap: the sorted list first, then the overflow map.
 */
public final class EntrySetView extends AbstractSet {
    public final CompactSortedMap map;

    public EntrySetView(CompactSortedMap map) {
        this.map = map;
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            private int index = -1;
            private Iterator overflow;

            private Iterator overflow() {
                if (overflow == null) {
                    overflow = map.overflowEntries.entrySet().iterator();
                }
                return overflow;
            }

            @Override
            public boolean hasNext() {
                return index + 1 < map.entryList.size() || overflow().hasNext();
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Index -1 becomes 0 on the first call, so the first element is entryList.get(0);
                // once the index passes the list's end, every further element comes from the
                // overflow iterator.
                if (++index < map.entryList.size()) {
                    return map.entryList.get(index);
                }
                return overflow().next();
            }
        };
    }
}
