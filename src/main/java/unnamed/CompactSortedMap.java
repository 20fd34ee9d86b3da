package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Sorted map that keeps at most 16 of the smallest keys in a sorted list and the rest in an
 * overflow TreeMap. Overflow is non-empty only while the list is full, and every list key is below
 * every overflow key.
 */
public final class CompactSortedMap extends AbstractMap {

    public static final int KIND;

    public List entryList;

    public Map overflowEntries;

    public boolean isImmutable;

    public volatile EntrySetView lazyEntrySet;

    public Map overflowEntriesDescending;

    static {
        KIND = 0;
    }

    /**
     * Starts with shared empty collections; the first put replaces them with an ArrayList and a
     * TreeMap.
     */
    public static CompactSortedMap emptyMap() {
        CompactSortedMap compactSortedMap = new CompactSortedMap();
        compactSortedMap.entryList = Collections.emptyList();
        Map emptyMap = Collections.emptyMap();
        compactSortedMap.overflowEntries = emptyMap;
        compactSortedMap.overflowEntriesDescending = emptyMap;
        return compactSortedMap;
    }

    /**
     * Once isImmutable is set, every mutating call throws UnsupportedOperationException.
     */
    public final void checkMutable() {
        if (this.isImmutable) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public final Object get(Object obj) {
        Comparable comparable = (Comparable) obj;
        int findIndex = findIndex(comparable);
        if (findIndex >= 0) {
            return ((FieldEntry) this.entryList.get(findIndex)).value;
        }
        return this.overflowEntries.get(comparable);
    }

    public final Set getOverflowEntrySet() {
        if (this.overflowEntries.isEmpty()) {
            return Collections.emptySet();
        }
        return this.overflowEntries.entrySet();
    }

    public final SortedMap getOverflowMap() {
        checkMutable();
        // Swaps an empty non-TreeMap for a TreeMap on first use and keeps the descending view in
        // step with it.
        if (this.overflowEntries.isEmpty() && !(this.overflowEntries instanceof TreeMap)) {
            TreeMap treeMap = new TreeMap();
            this.overflowEntries = treeMap;
            this.overflowEntriesDescending = treeMap.descendingMap();
        }
        return (SortedMap) this.overflowEntries;
    }

    @Override
    public final Object put(Object obj, Object obj2) {
        return putEntry((Comparable) obj, obj2);
    }

    public final Object putEntry(Comparable comparable, Object obj) {
        checkMutable();
        int findIndex = findIndex(comparable);
        if (findIndex >= 0) {
            return ((FieldEntry) this.entryList.get(findIndex)).setValue(obj);
        }
        checkMutable();
        // Replaces the shared empty list with an ArrayList of capacity 16 before the first insert.
        if (this.entryList.isEmpty() && !(this.entryList instanceof ArrayList)) {
            this.entryList = new ArrayList(16);
        }
        // Turns findIndex's miss back into an insertion point, e.g. -17 gives 16. That is past the
        // list, so the key goes straight to overflow.
        int i2 = -(findIndex + 1);
        if (i2 >= 16) {
            return getOverflowMap().put(comparable, obj);
        }
        // the array holds at most 16 entries; the last one moves to the overflow map
        if (this.entryList.size() == 16) {
            FieldEntry fieldEntry = (FieldEntry) this.entryList.remove(16 - 1);
            getOverflowMap().put(fieldEntry.key, fieldEntry.value);
        }
        this.entryList.add(i2, new FieldEntry(this, comparable, obj));
        return null;
    }

    @Override
    public final void clear() {
        checkMutable();
        if (!this.entryList.isEmpty()) {
            this.entryList.clear();
        }
        if (!this.overflowEntries.isEmpty()) {
            this.overflowEntries.clear();
        }
    }

    @Override
    public final boolean containsKey(Object obj) {
        Comparable comparable = (Comparable) obj;
        if (findIndex(comparable) >= 0 || this.overflowEntries.containsKey(comparable)) {
            return true;
        }
        return false;
    }

    @Override
    public final Set entrySet() {
        if (this.lazyEntrySet == null) {
            this.lazyEntrySet = new EntrySetView(this);
        }
        return this.lazyEntrySet;
    }

    @Override
    public final Object remove(Object obj) {
        checkMutable();
        Comparable comparable = (Comparable) obj;
        int findIndex = findIndex(comparable);
        if (findIndex >= 0) {
            return removeArrayEntry(findIndex);
        }
        if (this.overflowEntries.isEmpty()) {
            return null;
        }
        return this.overflowEntries.remove(comparable);
    }

    @Override
    public final int size() {
        return this.overflowEntries.size() + this.entryList.size();
    }

    // binary search over the array entries; a miss returns -(insertion point + 1)
    public final int findIndex(Comparable comparable) {
        int i2 = 0;
        int size = this.entryList.size() - 1;
        if (size >= 0) {
            // Checking the last key first makes ascending inserts cost one comparison. E.g. with 3
            // entries and a larger key, size is 2 and the result is -(2 + 2) = -4, insertion point
            // 3.
            int compareTo = comparable.compareTo(((FieldEntry) this.entryList.get(size)).key);
            if (compareTo > 0) {
                return -(size + 2);
            }
            if (compareTo == 0) {
                return size;
            }
        }
        while (i2 <= size) {
            // Indexes stay below 16, so the sum cannot overflow.
            int i3 = (i2 + size) / 2;
            int compareTo2 = comparable.compareTo(((FieldEntry) this.entryList.get(i3)).key);
            if (compareTo2 < 0) {
                size = i3 - 1;
            } else if (compareTo2 <= 0) {
                return i3;
            } else {
                i2 = i3 + 1;
            }
        }
        return -(i2 + 1);
    }

    public final Map.Entry getArrayEntry(int i) {
        return (Map.Entry) this.entryList.get(i);
    }

    public final Object removeArrayEntry(int i) {
        checkMutable();
        Object obj = ((FieldEntry) this.entryList.remove(i)).value;
        // The smallest overflow entry moves to the end of the list, which keeps the list full and
        // ordered below the overflow keys.
        if (!this.overflowEntries.isEmpty()) {
            Iterator it = getOverflowMap().entrySet().iterator();
            Map.Entry entry = (Map.Entry) it.next();
            this.entryList.add(new FieldEntry(this, (Comparable) entry.getKey(), entry.getValue()));
            it.remove();
        }
        return obj;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CompactSortedMap)) {
            return super.equals(obj);
        }
        CompactSortedMap compactSortedMap = (CompactSortedMap) obj;
        int size = size();
        if (size != compactSortedMap.size()) {
            return false;
        }
        int size2 = this.entryList.size();
        // A different list/overflow split falls back to entry-set comparison. The same split
        // compares list entries pairwise, then the overflow maps.
        if (size2 != compactSortedMap.entryList.size()) {
            return ((AbstractSet) entrySet()).equals(compactSortedMap.entrySet());
        }
        for (int i = 0; i < size2; i++) {
            if (!getArrayEntry(i).equals(compactSortedMap.getArrayEntry(i))) {
                return false;
            }
        }
        if (size2 != size) {
            return this.overflowEntries.equals(compactSortedMap.overflowEntries);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int size = this.entryList.size();
        int i2 = 0;
        for (int i3 = 0; i3 < size; i3++) {
            i2 += ((FieldEntry) this.entryList.get(i3)).hashCode();
        }
        // Adds the overflow map's hash, itself a sum of its entry hashes, to the sum of the list
        // entry hashes.
        if (this.overflowEntries.size() > 0) {
            return this.overflowEntries.hashCode() + i2;
        }
        return i2;
    }
}
