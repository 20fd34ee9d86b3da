/*
 * Insertion-ordered map that can be frozen: every mutator first calls checkMutable, which throws
 * UnsupportedOperationException once the mutable flag is false. The shared EMPTY instance is
 * frozen in the static block, while copy() hands back a mutable map. equals compares byte-array
 * values by content, and hashCode hashes byte-array keys and values by content. Null keys and
 * values are refused on insertion.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class FrozenLinkedMap extends LinkedHashMap {
    public static final FrozenLinkedMap EMPTY;
    /**
     * True only where set explicitly: the no-argument constructor and copy() set it, whereas the
     * Map constructor leaves the default false, so such a map starts frozen.
     */
    public boolean mutable;

    static {
        FrozenLinkedMap frozenLinkedMap = new FrozenLinkedMap();
        EMPTY = frozenLinkedMap;
        frozenLinkedMap.mutable = false;
    }

    public FrozenLinkedMap() {
        this.mutable = true;
    }

    public FrozenLinkedMap(Map map) {
        super(map);
    }

    public final void checkMutable() {
        if (!this.mutable) {
            throw new UnsupportedOperationException();
        }
    }

    public final FrozenLinkedMap copy() {
        // An empty source yields a new map from the no-argument constructor, which is already
        // mutable.
        if (isEmpty()) {
            return new FrozenLinkedMap();
        }
        FrozenLinkedMap frozenLinkedMap = new FrozenLinkedMap(this);
        frozenLinkedMap.mutable = true;
        return frozenLinkedMap;
    }

    @Override // java.util.LinkedHashMap, java.util.HashMap, java.util.AbstractMap, java.util.Map
    public final void clear() {
        checkMutable();
        super.clear();
    }

    @Override // java.util.LinkedHashMap, java.util.HashMap, java.util.AbstractMap, java.util.Map
    public final Set entrySet() {
        // An empty map returns Collections.EMPTY_SET, which throws on any attempt to modify it.
        if (isEmpty()) {
            return Collections.EMPTY_SET;
        }
        return super.entrySet();
    }

    @Override // java.util.HashMap, java.util.AbstractMap, java.util.Map
    public final boolean equals(Object obj) {
        if (obj instanceof Map) {
            Map map = (Map) obj;
            if (this == map) {
                return true;
            }
            // Maps of different size cannot match, so the loop only has to check that each key
            // here exists in the other map with an equal value.
            if (size() != map.size()) {
                return false;
            }
            for (Map.Entry entry : (Set<Map.Entry>) entrySet()) {
                if (!map.containsKey(entry.getKey())) {
                    return false;
                }
                Object value = entry.getValue();
                Object other = map.get(entry.getKey());
                // byte arrays are compared by content, everything else by equals
                boolean same = value instanceof byte[] && other instanceof byte[]
                        ? Arrays.equals((byte[]) value, (byte[]) other)
                        : value.equals(other);
                if (!same) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override // java.util.HashMap, java.util.AbstractMap, java.util.Map
    public final int hashCode() {
        int keyHash;
        int valueHash;
        int total = 0;
        for (Map.Entry entry : (Set<Map.Entry>) entrySet()) {
            Object key = entry.getKey();
            if (key instanceof byte[]) {
                byte[] keyBytes = (byte[]) key;
                // Content hash seeded with the array length: for the key {1, 2} it runs 2, then
                // 2*31+1 = 63, then 63*31+2 = 1955.
                keyHash = keyBytes.length;
                for (byte b : keyBytes) {
                    keyHash = (keyHash * 31) + b;
                }
                // An empty array hashes to 0 and is stored as 1; any other zero result is treated
                // the same.
                if (keyHash == 0) {
                    keyHash = 1;
                }
            } else {
                keyHash = key.hashCode();
            }
            Object value = entry.getValue();
            if (value instanceof byte[]) {
                byte[] valueBytes = (byte[]) value;
                int hash = valueBytes.length;
                for (byte b : valueBytes) {
                    hash = (hash * 31) + b;
                }
                if (hash != 0) {
                    valueHash = hash;
                } else {
                    valueHash = 1;
                }
            } else {
                valueHash = value.hashCode();
            }
            // Summing key^value over the entries makes the total independent of iteration order.
            total += (keyHash ^ valueHash);
        }
        return total;
    }

    @Override // java.util.LinkedHashMap, java.util.HashMap, java.util.AbstractMap, java.util.Map
    public final Object put(Object key, Object value) {
        checkMutable();
        // getClass() on key and value throws NullPointerException, so nulls are refused before the
        // map changes.
        key.getClass();
        value.getClass();
        return super.put(key, value);
    }

    @Override // java.util.LinkedHashMap, java.util.HashMap, java.util.AbstractMap, java.util.Map
    public final void putAll(Map map) {
        checkMutable();
        // Every key and value of the source is checked for null first, so a single null rejects
        // the whole batch with nothing inserted.
        for (Object key : map.keySet()) {
            key.getClass();
            map.get(key).getClass();
        }
        super.putAll(map);
    }

    @Override // java.util.LinkedHashMap, java.util.HashMap, java.util.AbstractMap, java.util.Map
    public final Object remove(Object key) {
        checkMutable();
        return super.remove(key);
    }
}
