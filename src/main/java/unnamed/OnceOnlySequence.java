/*
 * Wraps a sequence so that it hands out a single iterator, and the atomic swap keeps this true
 * across threads.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/** A sequence that can be iterated only once; a second iterator() throws. */
public final class OnceOnlySequence implements ItemSequence {
    public final AtomicReference<ItemSequence> sequence;

    public OnceOnlySequence(ItemSequence sequence) {
        this.sequence = new AtomicReference<>(sequence);
    }

    @Override
    public Iterator iterator() {
        // getAndSet gives the source to exactly one caller; every later caller sees null and
        // throws.
        ItemSequence source = sequence.getAndSet(null);
        if (source == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return source.iterator();
    }
}
