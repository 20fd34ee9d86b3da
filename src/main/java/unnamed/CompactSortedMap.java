/*
 * A sorted map keyed by Comparable. It keeps up to 16 entries in a list ordered by key and moves
 * any larger keys into a TreeMap overflow. Every array key stays smaller than every overflow key:
 * an insert into a full array evicts the array's last entry to the overflow, and removing an array
 * entry pulls the smallest overflow entry back onto the array's end. Lookups binary-search the
 * array before consulting the overflow, and put, remove and clear check isImmutable first.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class CompactSortedMap extends AbstractMap {

    public static final int KIND;

    public List entryList;

    public Map overflowEntries;

    public boolean isImmutable;

    public volatile EntrySetView lazyEntrySet;

    /**
     * Reassigned together with overflowEntries, so it stays a descending view of the same map.
     */
    public Map overflowEntriesDescending;

    static {
        KIND = 0;
    }

    /**
     * Starts with the shared immutable empty collections. The first put swaps them for an
     * ArrayList and a TreeMap, so this instance still accepts writes, because isImmutable stays
     * false.
     */
    public static CompactSortedMap emptyMap() {
        CompactSortedMap compactSortedMap = new CompactSortedMap();
        compactSortedMap.entryList = Collections.emptyList();
        Map emptyMap = Collections.emptyMap();
        compactSortedMap.overflowEntries = emptyMap;
        compactSortedMap.overflowEntriesDescending = emptyMap;
        return compactSortedMap;
    }

    public final void checkMutable() {
        if (this.isImmutable) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public final Object get(Object key) {
        Comparable comparable = (Comparable) key;
        int index = findIndex(comparable);
        if (index >= 0) {
            return ((FieldEntry) this.entryList.get(index)).value;
        }
        // A key missing from the array can still be in the overflow. The cast above throws
        // ClassCastException for a key that is not Comparable.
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
        // Replaces the empty placeholder from emptyMap with a real TreeMap. The overflow only
        // fills through this method, so a non-empty overflow is already a TreeMap.
        if (this.overflowEntries.isEmpty() && !(this.overflowEntries instanceof TreeMap)) {
            TreeMap treeMap = new TreeMap();
            this.overflowEntries = treeMap;
            this.overflowEntriesDescending = treeMap.descendingMap();
        }
        return (SortedMap) this.overflowEntries;
    }

    @Override
    public final Object put(Object key, Object value) {
        return putEntry((Comparable) key, value);
    }

    public final Object putEntry(Comparable key, Object value) {
        checkMutable();
        int index = findIndex(key);
        if (index >= 0) {
            // An existing array key keeps its slot; only its value changes, and the old value is
            // returned.
            return ((FieldEntry) this.entryList.get(index)).setValue(value);
        }
        checkMutable();
        // Swaps the immutable empty list from emptyMap for a growable list sized to the 16-entry
        // cap.
        if (this.entryList.isEmpty() && !(this.entryList instanceof ArrayList)) {
            this.entryList = new ArrayList(16);
        }
        // Decodes the insertion point from findIndex's miss value; for example, -4 becomes 3.
        int insertAt = -(index + 1);
        // A point of 16 or more means the array is full and the key is larger than all of its
        // keys, so the key belongs in the overflow, where put also replaces an existing value and
        // returns it.
        if (insertAt >= 16) {
            return getOverflowMap().put(key, value);
        }
        // the array holds at most 16 entries; the last one moves to the overflow map
        if (this.entryList.size() == 16) {
            // For example, with 16 entries and an insertion point of 5, the 16th entry moves to
            // the overflow and the new entry lands at index 5, keeping every array key below every
            // overflow key.
            FieldEntry fieldEntry = (FieldEntry) this.entryList.remove(16 - 1);
            getOverflowMap().put(fieldEntry.key, fieldEntry.value);
        }
        this.entryList.add(insertAt, new FieldEntry(this, key, value));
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
    public final boolean containsKey(Object key) {
        Comparable comparable = (Comparable) key;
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
    public final Object remove(Object key) {
        checkMutable();
        Comparable comparable = (Comparable) key;
        int index = findIndex(comparable);
        if (index >= 0) {
            // Removing from the array refills it from the overflow, which keeps the ordering rule
            // between the two parts.
            return removeArrayEntry(index);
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
        int low = 0;
        int high = this.entryList.size() - 1;
        if (high >= 0) {
            // Checking the last key first makes ascending inserts cost one comparison. E.g. with 3
            // entries and a larger key, high is 2 and the result is -(2 + 2) = -4, insertion point
            // 3.
            int comparison = comparable.compareTo(((FieldEntry) this.entryList.get(high)).key);
            if (comparison > 0) {
                return -(high + 2);
            }
            if (comparison == 0) {
                return high;
            }
        }
        while (low <= high) {
            // The array never holds more than 16 entries, so low + high cannot overflow an int.
            int mid = (low + high) / 2;
            int comparison = comparable.compareTo(((FieldEntry) this.entryList.get(mid)).key);
            if (comparison < 0) {
                high = mid - 1;
            } else if (comparison <= 0) {
                return mid;
            } else {
                low = mid + 1;
            }
        }
        // Example: with keys 10, 20, 30 and key 15, the last-key check fails, the loop ends with
        // low at 1, and -2 is returned, meaning insertion point 1.
        return -(low + 1);
    }

    public final Map.Entry getArrayEntry(int i) {
        return (Map.Entry) this.entryList.get(i);
    }

    public final Object removeArrayEntry(int i) {
        checkMutable();
        Object removedValue = ((FieldEntry) this.entryList.remove(i)).value;
        if (!this.overflowEntries.isEmpty()) {
            // A non-empty overflow is a TreeMap, so its first entry has the smallest key.
            // Appending it at the array's end keeps the array sorted, because that key exceeds
            // every remaining array key.
            Iterator it = getOverflowMap().entrySet().iterator();
            Map.Entry entry = (Map.Entry) it.next();
            this.entryList.add(new FieldEntry(this, (Comparable) entry.getKey(), entry.getValue()));
            it.remove();
        }
        return removedValue;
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
        int listSize = this.entryList.size();
        // Maps split differently between array and overflow can still hold the same entries, so
        // this case falls back to comparing entry sets.
        if (listSize != compactSortedMap.entryList.size()) {
            return entrySet().equals(compactSortedMap.entrySet());
        }
        // With equal array sizes, both arrays are in key order, so an index-by-index comparison is
        // enough before the overflows are compared.
        for (int i = 0; i < listSize; i++) {
            if (!getArrayEntry(i).equals(compactSortedMap.getArrayEntry(i))) {
                return false;
            }
        }
        if (listSize != size) {
            return this.overflowEntries.equals(compactSortedMap.overflowEntries);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int size = this.entryList.size();
        int hash = 0;
        for (int i = 0; i < size; i++) {
            hash += ((FieldEntry) this.entryList.get(i)).hashCode();
        }
        // Adds the overflow map's hash, which Map defines as the sum of its entry hashes, to the
        // sum taken over the array entries.
        if (this.overflowEntries.size() > 0) {
            return this.overflowEntries.hashCode() + hash;
        }
        return hash;
    }
}
