/*
 * Wraps an existing iterator as an ItemSequence; every iterator() call returns that same object,
 * so items can be walked once.
 */
package unnamed;

import java.util.Iterator;

/** A sequence over an existing iterator. */
public final class IteratorSequence implements ItemSequence {
    public final Iterator source;

    public IteratorSequence(Iterator source) {
        this.source = source;
    }

    @Override
    public Iterator iterator() {
        return source;
    }
}
