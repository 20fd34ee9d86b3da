/*
 * Fixed-size view of a range of another list that maps each index onto the source by a constant
 * offset, without copying elements.
 */
package unnamed;

import kotlin.collections.AbstractList;

import java.util.List;
import java.util.RandomAccess;

public final class SubListView extends AbstractList implements RandomAccess {
    public final AbstractList source;
    public final int offset;
    public final int length;

    public SubListView(AbstractList source, int from, int to) {
        super();
        this.source = source;
        this.offset = from;
        // Bounds are checked against the source size before length is derived, so an invalid range
        // never yields a view.
        Lists2.checkRange(from, to, source.getSize());
        this.length = to - from;
    }

    @Override
    public final Object get(int index) {
        int len = this.length;
        if (index < 0 || index >= len) {
            throw new IndexOutOfBoundsException(Sdk.concat("index: ", index, ", size: ", len));
        }
        return this.source.get(this.offset + index);
    }

    @Override
    public final int getSize() {
        return this.length;
    }

    @Override
    public final List subList(int from, int to) {
        Lists2.checkRange(from, to, this.length);
        // A nested view points straight at the original source: a view at offset 5 given
        // subList(2, 4) covers source indices 7 to 8.
        return new SubListView(this.source, this.offset + from, this.offset + to);
    }
}
