package unnamed;

import java.util.Arrays;

/**
 * The fields of a message that its type does not know, kept as tag and value pairs in the order
 * they were read.
 */
public final class UnknownFieldSet {
    /** Shared by every message that has no unknown fields; it cannot be written to. */
    public static final UnknownFieldSet EMPTY = new UnknownFieldSet(false);

    public int count;
    public int[] tags = new int[0];
    public Object[] values = new Object[0];
    /** -1 until computed. */
    public int memoizedSerializedSize = -1;
    public boolean isMutable;

    public UnknownFieldSet(boolean isMutable) {
        this.isMutable = isMutable;
    }

    public void add(int tag, Object value) {
        if (!isMutable) {
            throw new UnsupportedOperationException();
        }
        if (count == tags.length) {
            int size = Math.max(8, count * 2);
            tags = Arrays.copyOf(tags, size);
            values = Arrays.copyOf(values, size);
        }
        memoizedSerializedSize = -1;
        tags[count] = tag;
        values[count] = value;
        count++;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UnknownFieldSet)) {
            return false;
        }
        UnknownFieldSet other = (UnknownFieldSet) obj;
        return count == other.count
                && Arrays.equals(Arrays.copyOf(tags, count), Arrays.copyOf(other.tags, count))
                && Arrays.equals(Arrays.copyOf(values, count), Arrays.copyOf(other.values, count));
    }

    @Override
    public int hashCode() {
        return (31 * Arrays.hashCode(Arrays.copyOf(tags, count))) + Arrays.hashCode(Arrays.copyOf(values, count));
    }
}
