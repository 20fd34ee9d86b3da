/*
 * Steps from first by step, keeping the next value and ending when that value equals last. nextInt
 * after the end throws NoSuchElementException.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Walks an IndexRange; the field hasNext tells whether nextInt has a value left. */
public final class IndexRangeIterator implements Iterator<Integer> {
    private final int step;
    private final int last;
    public boolean hasNext;
    private int next;

    public IndexRangeIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        this.hasNext = step > 0 ? first <= last : first >= last;
        // An empty range starts with next set to last and hasNext false, so the first nextInt
        // throws.
        this.next = hasNext ? first : last;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    public int nextInt() {
        int value = next;
        // Iteration ends only when the value equals last, so last must be first plus a whole
        // number of steps. For example, 1..5 step 2 yields 1, 3, 5.
        if (value == last) {
            if (!hasNext) {
                throw new NoSuchElementException();
            }
            hasNext = false;
        } else {
            next += step;
        }
        return value;
    }

    @Override
    public Integer next() {
        return nextInt();
    }
}
