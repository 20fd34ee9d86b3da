package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The values of a preferences data store, by DataRequest. A copy handed out by the store is
 * frozen: writing to it fails.
 */
public final class ResultHolder {
    public final Map map;
    public boolean frozen;

    public ResultHolder(boolean frozen) {
        this(new LinkedHashMap(), frozen);
    }

    public ResultHolder(Map map, boolean frozen) {
        this.map = map;
        this.frozen = frozen;
    }

    /** A read-only view of the values. */
    public Map getMap() {
        return Collections.unmodifiableMap(map);
    }

    public Object get(DataRequest key) {
        return map.get(key);
    }

    /** Fails when this copy is frozen. */
    public void beginWrite() {
        if (frozen) {
            throw new IllegalStateException("Do mutate preferences once returned to DataStore.");
        }
    }

    /** Sets the value of key; null removes it, and a set is stored as a read-only copy. */
    public void put(DataRequest key, Object value) {
        beginWrite();
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value instanceof Set ? Collections.unmodifiableSet(new LinkedHashSet((Set) value)) : value);
        }
    }

    /** A copy that can be written. */
    public ResultHolder toMutable() {
        return new ResultHolder(new LinkedHashMap(map), false);
    }

    /** One indented "name = value" line for each value (PathOrEntryMapper.ENTRY_FORMATTER). */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{\n");
        String separator = "";
        for (Object entry : map.entrySet()) {
            text.append(separator).append(PathOrEntryMapper.ENTRY_FORMATTER.invoke(entry));
            separator = ",\n";
        }
        return text.append("\n}").toString();
    }
}
