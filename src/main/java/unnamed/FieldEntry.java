/*
 * A mutable entry of a CompactSortedMap's sorted list that follows the Map.Entry contract, so it
 * equals any Map.Entry with the same key and value.
 */
package unnamed;

import java.util.Map;
import java.util.Objects;

/**
 * An entry of the sorted list of a CompactSortedMap; setValue obeys the map's immutability.
 */
public final class FieldEntry implements Map.Entry {
    public final CompactSortedMap map;
    public final Comparable key;
    public Object value;

    public FieldEntry(CompactSortedMap map, Comparable key, Object value) {
        this.map = map;
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Object setValue(Object newValue) {
        // The map's check runs before the value changes, so if the check throws, the entry keeps
        // its old value.
        map.checkMutable();
        Object old = value;
        value = newValue;
        return old;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        Map.Entry other = (Map.Entry) obj;
        return Objects.equals(key, other.getKey()) && Objects.equals(value, other.getValue());
    }

    @Override
    public int hashCode() {
        // XOR of the key and value hashes, with null counting as 0, as Map.Entry requires.
        return Objects.hashCode(key) ^ Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
